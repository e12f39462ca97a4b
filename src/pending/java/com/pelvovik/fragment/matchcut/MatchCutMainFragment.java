/*
 * Drives a match-cut editing screen with two parts: a zoomable, scrollable thumbnail timeline
 * where the user adds or removes match-cut points on the current clip at the playhead, and an
 * auto-align step that retimes and trims scene copies so their points land on the sound tracks'
 * match-cut points. Every scene, playback and editor-data call goes through the host activity,
 * which onAttach casts to EditActivityCallback, so onAttach must run before initView and
 * loadTimeline. Auto-align flows from the tv_auto click through collectSoundMatchCutPoints and
 * startAlignment to doAlignment. doAlignment fills matchCutScenes and shows a child panel that
 * reads them through matchCutCallback. Cancel restores originalScenes.
 */
package com.pelvovik.fragment.matchcut;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataAudioView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.MatchCutDataView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.ui.widgets.ThumbHorizontalScrollView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import lib.common.base.dialog.LoadingDialog;
import lib.common.base.utils.ToastUtil;
import lib.common.core.utils.DownloadIdHelper;
import lib.tools.utils.DensityUtils;
import lib.tools.utils.Logger;
import lib.editor.fragment.matchcut.contract.MatchCutContract;
import lib.editor.fragment.matchcut.contract.presenter.MatchCutPresenter;
import lib.editor.listener.PositionListener;
import lib.editor.listener.BackPressHandler;
import lib.editor.listener.ScrollViewListener;
import lib.editor.listener.EditActivityCallback;
import lib.editor.utils.TimeUtils;
import lib.editor.utils.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the view for the presenter built in bindPresenter and handles every button click in
 * onClick. It also receives playhead positions as a PositionListener, registered on the editor in
 * initView and again each time the fragment is shown.
 */
public class MatchCutMainFragment
        extends BaseFragment<MatchCutContract>
        implements MatchCutContract.MatchCutView,
        View.OnClickListener, PositionListener, BackPressHandler {

    public CenterlineView centerLineView;
    public DataAudioView audioView;
    public ThumbNailLineGroup thumbNailLineGroup;
    /**
     * Child manager that hosts the auto-cut panel in R.id.ll_menu_fragment. It stays null until
     * initView runs, so showAutoCutFragment and hideAutoCutFragment need the views set up first.
     */
    public FragmentManager childFragmentManager;
    /**
     * Host activity, cast in onAttach. Nearly every method reads scenes, durations and playback
     * through it, and initView calls it from setParamHandler onward, so it must be set before
     * then.
     */
    public EditActivityCallback editor;
    /**
     * Zoom scale recorded when the timeline loads. onHiddenChanged writes it back into Config when
     * the fragment is hidden, so pinch zooms made on this screen are undone on leaving.
     */
    public float zoomLevel = 1.0f;
    /**
     * Keeps the adjustment tag label from being added more than once per visible session. It is
     * cleared on hide, and cancel checks it to decide whether updateTagLabel runs.
     */
    public boolean adjustmentShown = false;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout timelineContainer;
    public TimelineView timelineView;
    public TextView addDelText;
    public MatchCutDataView matchCutDataView;
    public LoadingDialog progressDialog;
    /**
     * Panel currently placed in the menu container, or null. While it is non-null and not hidden,
     * onPlayheadChanged and switchScene forward to it instead of moving the timeline.
     */
    public MatchCutMainAutoCutFragment autoCutFragment;
    /**
     * Set by the panel's onAdjustStarted. Cancel then uses restoreScenes instead of swapping list
     * contents, and loadTimeline(true) stops refreshing the originalScenes snapshot until the flag
     * is cleared on hide.
     */
    public boolean hasChanges = false;
    /**
     * Marks that playback or scrolling was parked just before the end. The next playhead report
     * within 500 of the end, while the flag is set, rewinds to position 5.
     */
    public boolean nearEnd = false;
    /**
     * Last progress the scroll listener handled; an event with the same progress returns early.
     * The end-snap path returns before updating it.
     */
    public int lastScrollProgress = 0;
    /**
     * False until the post queued by loadTimeline has scrolled to the playhead. Until then the
     * scroll listener neither seeks nor snaps from the end, so scroll events that arrive earlier
     * leave the player where it is.
     */
    public boolean ready = false;
    /**
     * Refreshed from editor.getDuration() by each setThumbWidth call and handed to the panel
     * through getDuration3.
     */
    public int totalDuration = 0;
    /**
     * Playhead captured when an alignment result is shown. onRefreshRequested seeks and scrolls
     * back to it after the panel closes.
     */
    public int seekPosition = 0;
    /**
     * Snapshot of the editor's original scenes, used by cancel. loadTimeline refreshes it only on
     * a forced load with no pending changes.
     */
    public ArrayList<Scene> originalScenes = new ArrayList<>();
    /**
     * Output of doAlignment, cleared at the start of each run. getScenes hands the panel this same
     * list object, so the panel also sees what later runs put in it.
     */
    public ArrayList<Scene> matchCutScenes = new ArrayList<>();

    /**
     * Given to each new panel through setCallback in doAlignment. The panel uses it to read the
     * aligned scenes and to report refresh or adjust requests back.
     */
    public MatchCutCallback matchCutCallback = new MatchCutCallback() {
        @Override
        public ArrayList<Scene> getScenes() {
            return matchCutScenes;
        }

        @Override
        public int getDuration3() {
            return totalDuration;
        }

        @Override
        public void onRefreshRequested(boolean isRestore) {
            // Removes the panel first. Then, 100 ms later on the scroll view's thread, the player,
            // the scroll offset and the thumbnail highlight are all moved to seekPosition so the
            // three agree.
            hideAutoCutFragment();
            thumbScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editor.seekTo(seekPosition);
                    thumbScrollView.appScrollTo(thumbScrollView.getScrollX(seekPosition), false);
                    thumbNailLineGroup.onGetPosition(seekPosition, false);
                }

            }, 100);
        }

        @Override
        public void onAdjustStarted() {
            // Recording the change makes cancel restore originalScenes through restoreScenes
            // instead of by swapping list contents.
            hasChanges = true;
            if (!adjustmentShown) {
                adjustmentShown = true;
                editor.getEditorData().addTagLabel(getString(R.string.index_txt_adjustment), 18);
            }

            // Pushes the aligned scenes into the editor, then reloads the timeline 300 ms later
            // with force false, which keeps the originalScenes snapshot taken before alignment.
            editor.restoreScenes(matchCutScenes);
            thumbScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTimeline(false);
                }

            }, 300);
        }
    };

    /**
     * Takes no arguments and sets no state; everything the fragment needs comes from the host in
     * onAttach.
     */
    public static MatchCutMainFragment newInstance() {
        MatchCutMainFragment fragment = new MatchCutMainFragment();

        return fragment;
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }


    /**
     * Adds or removes one match-cut point on the current scene's first media. A point selected in
     * matchCutDataView is removed; with nothing selected, a point is added at the playhead,
     * converted from timeline time into the media's own time. The list is then sorted and written
     * back into the media's VideoOb tag. Finally the confirm button's state is recomputed and the
     * add/delete label is refreshed for the new selection.
     */
    public final void toggleMatchCutPoint() {

        // Same once-per-session guard as in onAdjustStarted, so the label is added once whichever
        // path edits first.
        if (!adjustmentShown) {
            adjustmentShown = true;
            editor.getEditorData().addTagLabel(getString(R.string.index_txt_adjustment), 18);
        }

        Scene scene = editor.getCurrentScene();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        VideoOb videoOb = null;
        // A VideoOb built here is stored as the media's tag further down, so the first toggle
        // attaches it and later reads find it.
        if (mediaObject.getTag() != null) {
            videoOb = (VideoOb) mediaObject.getTag();
        } else {
            videoOb = new VideoOb(mediaObject);
        }
        // Edits go to a copy of the point list, which then replaces the old list through
        // setMatchCutPoints.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(videoOb.getMatchCutPoints());
        // A select index of -1 means nothing is selected. The size checks keep the removal in
        // range, and every other case falls through to adding a point.
        if (matchCutDataView.getSelectIndex() != -1 && arrayList.size() > 0 && arrayList.size() > matchCutDataView.getSelectIndex()) {
            arrayList.remove(DownloadIdHelper.toInt(matchCutDataView.getSelectIndex()));
        } else {
            // Sum of the durations of all scenes before the current one, which is the timeline
            // time where the current scene starts.
            int preIndex = 0;
            for (int i = 0; i < editor.getCurrentSceneIndex(); i++) {
                preIndex += TimeUtils.toInt(((Scene) editor.getSceneList().get(i)).getAllMedia().get(0).getDuration());
            }

            // Maps the playhead into source time: the offset into the scene, scaled by speed, plus
            // the trim start, truncated to int. Example: converted trim start 1000, progress 5500,
            // preIndex 4000 and speed 2 give 1000 + 1500 × 2 = 4000.
            int fakePoint = TimeUtils.toInt(mediaObject.getTrimStart()) + (int) ((thumbScrollView.getProgress() - preIndex) * mediaObject.getSpeed());
            arrayList.add(fakePoint);
        }

        // Ascending order matters because startAlignment and doAlignment walk the points in list
        // order and pair the k-th one with the k-th sound point.
        Collections.sort(arrayList);

        // Confirm is disabled only when the list has just become empty while
        // editor.getMatchCutCount() is above zero; every other outcome enables it.
        if (arrayList.size() <= 0 && editor.getMatchCutCount() > 0) {
            $(R.id.ivSure).setEnabled(false);
        } else {
            $(R.id.ivSure).setEnabled(true);
        }

        videoOb.setMatchCutPoints(arrayList);
        mediaObject.setTag(videoOb);

        // Writes the scene back at its own index; the point change itself already lives in the
        // media tag set above.
        editor.getSceneList().set(editor.getCurrentSceneIndex(), scene);
        // The result of checkSelectIndex picks the label: true shows delete, false shows add.
        updateAddDelText(matchCutDataView.checkSelectIndex(thumbScrollView.getScrollX(), editor.getCurrentSceneIndex()));
    }

    /**
     * Gathers the match cut points of the audio, music and effect lists as timeline positions
     * (clip start plus point). Example: start 2000 and point 500 give 2500. The list is sorted
     * by time and is not deduplicated.
     */
    public final void collectSoundMatchCutPoints() {
        // Raw list of Integer sums built by the three loops below. Each loop applies the same rule
        // and skips sounds whose point list is null or empty.
        ArrayList arrayList = new ArrayList<>();

        ArrayList<SoundInfo> audios = editor.getEditorData().getAudioList();
        ArrayList<SoundInfo> musics = editor.getEditorData().getMusicList();
        ArrayList<SoundInfo> effects = editor.getEditorData().getEffectList();

        for (SoundInfo soundInfo : audios) {
            if (soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
                for (Integer point : soundInfo.getMatchCutPoints()) {
                    arrayList.add(soundInfo.getStart() + point);
                }
            }
        }
        for (SoundInfo soundInfo : musics) {
            if (soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
                for (Integer point : soundInfo.getMatchCutPoints()) {
                    arrayList.add(soundInfo.getStart() + point);
                }
            }
        }
        for (SoundInfo soundInfo : effects) {
            if (soundInfo.getMatchCutPoints() != null && soundInfo.getMatchCutPoints().size() > 0) {
                for (Integer point : soundInfo.getMatchCutPoints()) {
                    arrayList.add(soundInfo.getStart() + point);
                }
            }
        }

        // With no sound points at all, a tip is shown and alignment does not start.
        if (arrayList.size() > 0) {
            Collections.sort(arrayList);
            // Posted to the label's queue, so startAlignment runs after the click handler has
            // returned.
            addDelText.post(new Runnable() {
                @Override
                public void run() {
                    startAlignment(arrayList);
                }


            });
        } else {
            ToastUtil.show(getResources().getString(R.string.matchcut_txt_tips2));
        }
    }


    /**
     * Collects every scene's in-range video points, in scene order, into mediaArray and maps each
     * one to its scene index in arrayMap. doAlignment then runs 1000 ms later behind a loading
     * dialog. isSimple stays true only when no scene has an in-range point, and that selects
     * doAlignment's one-cut-per-scene path. With at most one scene and no points, a tip is shown
     * and nothing runs.
     */
    public final void startAlignment(ArrayList<Integer> linesArray) {

        // Keyed by "i" plus the point value. Equal values in two scenes share one key, so the
        // later scene's index wins; insertion order follows the scan.
        Map<String, Integer> arrayMap = new LinkedHashMap<>();
        List<Integer> mediaArray = new ArrayList<>();
        final List<Scene> scenes = this.editor.getSceneList();
        int index = 0;
        boolean isSimple = true;
        for (Scene scene : scenes) {
            // Only the first media of each scene is read, here and throughout the alignment code.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            VideoOb videoOb = null;
            if (mediaObject.getTag() != null) {
                videoOb = (VideoOb) mediaObject.getTag();
            } else {
                videoOb = new VideoOb(mediaObject);
            }
            ArrayList<Integer> points = videoOb.getMatchCutPoints();
            if (points != null && points.size() > 0) {
                for (Integer point : points) {
                    // Inclusive range check in converted trim units. Example: trim 1000 to 5000
                    // keeps 1000 and 5000 and drops 999 and 5001. doAlignment repeats this test so
                    // its point count stays in step with mediaArray.
                    if (point >= TimeUtils.toInt(mediaObject.getTrimStart()) && point <= TimeUtils.toInt(mediaObject.getTrimEnd())) {
                        mediaArray.add(point);
                        arrayMap.put("i" + point, index);
                        isSimple = false;
                    }
                }
            }
            // Counts every scene, including those without points, so the stored index is the
            // scene's position in the list.
            index++;
        }

        // Two or more scenes without points still go on to the simple path.
        if (scenes.size() <= 1 && isSimple) {
            ToastUtil.show(getResources().getString(R.string.matchcut_txt_tips4));
            return;
        }

        // isSimple is reassigned in the loop, so the anonymous Runnable needs this effectively
        // final copy.
        final boolean simple = isSimple;
        // doAlignment dismisses this dialog only when it produces at least one scene.
        progressDialog = new LoadingDialog(getSafeActivity(), true, null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setMessage(getResources().getString(R.string.matchcut_txt_align1));
        // doAlignment runs 1000 ms later on the label's thread, after the dialog and its message
        // are shown.
        addDelText.postDelayed(new Runnable() {
            @Override
            public void run() {
                doAlignment(simple, scenes, arrayMap, mediaArray, linesArray);
            }


        }, 1000);

    }

    @Override
    public MatchCutContract bindPresenter() {
        // The presenter is built around this view.
        return new MatchCutPresenter(this);
    }

    /**
     * This is a no-op for null or for the panel already shown. Any previous panel is hidden, then removed, and
     * commitAllowingStateLoss lets the commit go through after state saving. Exceptions are
     * dropped.
     */
    public final void showAutoCutFragment(MatchCutMainAutoCutFragment fragment) {
        try {
            if (fragment == null || fragment == autoCutFragment)
                return;

            // Animations are set before the hide, add and show calls so they apply to those
            // operations.
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.editor_preview_slide_in,
                    R.anim.editor_preview_slide_out);

            if (autoCutFragment != null) {
                // The outgoing panel is hidden in the same transaction that shows the new one,
                // then removed in a second transaction.
                ft.hide(autoCutFragment);
            }
            if (!fragment.isAdded()) {
                ft.add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();
            } else {
                ft.show(fragment).commitAllowingStateLoss();
            }
            if (autoCutFragment != null) {
                childFragmentManager.beginTransaction().remove(autoCutFragment).commitAllowingStateLoss();
            }
            // Recorded last, so an exception above leaves the field pointing at the old panel.
            autoCutFragment = fragment;

        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds matchCutScenes from scene copies so that video cut points land on the sorted sound
     * points in cutArray. The simple path, used when no scene has video points, ends each scene
     * except the last at the next sound point by trimming it or slowing it. The other path pairs
     * the k-th in-range video point overall with cutArray[k] and trims or retimes the piece
     * leading up to it. The rest of the scene waits in lastScene until that scene's points are
     * done. preTime tracks the running length of the output, and a non-empty result replaces the
     * panel.
     */
    public final void doAlignment(final boolean simpleFlag, final List<Scene> scenes, final Map<String, Integer> arrayMap, final List<Integer> mediaArray, final ArrayList<Integer> cutArray) {

        // Cleared so each run starts empty; the panel holds this same list through getScenes.
        matchCutScenes.clear();
        if (simpleFlag) {
            // preTime is the timeline end of the scenes emitted so far; index counts scenes from
            // 0.
            int preTime = 0;
            int index = -1;
            for (Scene media : scenes) {
                index++;
                // The last scene is added unchanged and ends the loop, so with N scenes at most
                // N−1 sound points are used.
                if (index == scenes.size() - 1) {
                    matchCutScenes.add(media);
                    break;
                }
                MediaObject mediaObject = media.getAllMedia().get(0);
                // Edits go to a copy, so the editor's scenes are untouched until the panel applies
                // the result.
                Scene scene = media.copy();
                MediaObject newObject = scene.getAllMedia().get(0);
                // Scenes beyond the number of sound points are added unchanged.
                if (index < cutArray.size()) {

                    Logger.e("#################### time:" + (preTime + TimeUtils.toInt(mediaObject.getDuration())) + ", cut:" + cutArray.get(index));
                    // When the scene ends past the cut by more than the margin
                    // TimeUtils.toInt(0.2f), its speed is kept and its trim is cut. Example:
                    // preTime 2000, duration 3000 and cut 4000 give cutOffset 2000, so the range
                    // becomes trim start to trim start plus toFloat(2000). Differences within the
                    // margin are left alone.
                    if ((preTime + TimeUtils.toInt(mediaObject.getDuration())) > cutArray.get(index) && (preTime + TimeUtils.toInt(mediaObject.getDuration()) - cutArray.get(index)) > TimeUtils.toInt(0.2f)) {
                        int cutOffset = cutArray.get(index) - preTime;
                        newObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + TimeUtils.toFloat(cutOffset));
                    } else if ((preTime + TimeUtils.toInt(mediaObject.getDuration())) < cutArray.get(index) && (cutArray.get(index) - TimeUtils.toInt(mediaObject.getDuration()) - preTime) > TimeUtils.toInt(0.2f)) {
                        // When the scene ends short of the cut by more than the margin, it is
                        // slowed so its trimmed length spreads over the gap. Example: trimmed
                        // length 3000, preTime 0 and cut 4500 give speed 3000 / 4500 ≈ 0.67.
                        float speed = TimeUtils.toInt(mediaObject.getTrimEnd() - mediaObject.getTrimStart()) * 1.0f / ((cutArray.get(index) - preTime) * 1.0f);
                        newObject.setSpeed(speed);
                    }

                    matchCutScenes.add(scene);
                } else {
                    matchCutScenes.add(media);
                }
                // Advances by the edited duration, so each later cut is measured against the
                // output timeline and not the source one.
                preTime += TimeUtils.toInt(newObject.getDuration());

            }
        } else {
            // pointIndex counts in-range video points across all scenes, starting at −1 before the
            // first, and indexes both mediaArray and cutArray. lastScene holds a scene's tail
            // piece until that scene's points are done. isFastIng carries across points while
            // consecutive sound points sit closer than the margin TimeUtils.toInt(0.2f).
            int index = -1;
            int preTime = 0;
            int pointIndex = -1;
            Scene lastScene = null;
            boolean isFastIng = false;
            for (Scene media : scenes) {
                index++;
                MediaObject mediaObject = media.getAllMedia().get(0);
                // Unchanged copy, emitted when the scene has no in-range point but is still
                // needed.
                Scene scene = media.copy();
                MediaObject newObject = scene.getAllMedia().get(0);
                VideoOb videoOb = null;
                if (newObject.getTag() != null) {
                    videoOb = (VideoOb) newObject.getTag();
                } else {
                    videoOb = new VideoOb(newObject);
                }
                ArrayList<Integer> points = videoOb.getMatchCutPoints();
                // whether the original duration of this scene is added to preTime
                boolean addDuration;
                // addDuration is set true here and may be turned off below when no point is in
                // range.
                if (points != null && points.size() > 0) {
                    addDuration = true;
                    try {
                        boolean hasPointInRange = false;
                        int pointPosition = -1;
                        for (Integer point : points) {
                            pointPosition++;
                            // Same inclusive test that startAlignment applied, which keeps
                            // pointIndex aligned with mediaArray. pointPosition still counts
                            // skipped points, so it indexes this scene's own list.
                            if (point < TimeUtils.toInt(mediaObject.getTrimStart()) || point > TimeUtils.toInt(mediaObject.getTrimEnd())) {
                                continue;
                            }
                            hasPointInRange = true;

                            // A fresh copy for each point; it becomes the piece that ends at this
                            // point.
                            Scene scene1 = media.copy();
                            MediaObject scene1Media = scene1.getAllMedia().get(0);

                            Logger.e("############################################# Scene Cut:" + point + " ,sceneIndex:" + index);
                            pointIndex++;
                            // Video points beyond the number of sound points make no cut; only the
                            // first such scene copy is kept as the pending tail.
                            if (pointIndex >= cutArray.size()) {
                                if (lastScene == null) {
                                    lastScene = scene1;
                                }
                                continue;
                            }
                            int cutTime = cutArray.get(pointIndex);

                            // Later points are matched by gaps: the distance between this sound
                            // point and the previous one is the length to fill.
                            if (pointIndex > 0) {
                                int prevIndex = pointIndex - 1;
                                int prevPoint = mediaArray.get(prevIndex);
                                int curPoint = mediaArray.get(pointIndex);
                                // When the two points fall in different scenes, the fill is shared
                                // between the last emitted piece and the head of this scene.
                                if (arrayMap.get("i" + prevPoint) != arrayMap.get("i" + curPoint)) {
                                    // the previous point belongs to another scene
                                    int difMatchCutTime = cutTime - cutArray.get(prevIndex);
                                    // tempDifSceneTime is what the two pieces would give
                                    // unchanged: the last piece's duration plus this scene's span
                                    // from trim start to the point, less the margin. Example:
                                    // lastTime 1000 and a span of 2500 give 3500 minus the margin.
                                    int lastTime = TimeUtils.toInt(matchCutScenes.get(matchCutScenes.size() - 1).getDuration());
                                    int tempDifSceneTime = point - TimeUtils.toInt(mediaObject.getTrimStart()) - TimeUtils.toInt(0.2f) + lastTime;
                                    // When that is too long by at least the margin, the last piece
                                    // is shortened if it alone exceeds the gap; otherwise this
                                    // scene gets only the leftover.
                                    if (tempDifSceneTime > difMatchCutTime && tempDifSceneTime - difMatchCutTime >= TimeUtils.toInt(0.2f)) {
                                        if (lastTime > difMatchCutTime) {
                                            MediaObject lastMedia = matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0);
                                            Logger.e("###################### sceneIndex" + (index + 1) + ",po:" + point + ",point:" + cutTime + ",beginTime:" + preTime + ", startTime:" + TimeUtils.toInt(lastMedia.getTrimStart()));
                                            // When the previous sound point was at 0, the last
                                            // piece starts exactly at the previous video point. In
                                            // both branches its end is its start plus speed × gap.
                                            if (cutArray.get(prevIndex) == 0) {
                                                lastMedia.setTimeRange(TimeUtils.toFloat(prevPoint), lastMedia.getTrimStart() + lastMedia.getSpeed() * TimeUtils.toFloat(difMatchCutTime));
                                            } else {
                                                lastMedia.setTimeRange(lastMedia.getTrimStart(), lastMedia.getTrimStart() + lastMedia.getSpeed() * TimeUtils.toFloat(difMatchCutTime));
                                                // A last piece that starts exactly one margin before
                                                // the previous point is shifted back by the
                                                // speed-scaled margin, and its span stays speed ×
                                                // gap.
                                                if (mediaArray.get(prevIndex) - TimeUtils.toInt(lastMedia.getTrimStart()) == TimeUtils.toInt(0.2f)) {
                                                    float start = TimeUtils.toFloat(mediaArray.get(prevIndex) - TimeUtils.toInt(lastMedia.getSpeed() * 0.2f));
                                                    lastMedia.setTimeRange(start, lastMedia.getSpeed() * TimeUtils.toFloat(difMatchCutTime) + start);
                                                }
                                            }
                                        } else {
                                            // Leftover for this scene. Example: gap 3000 and
                                            // lastTime 1000 give difN 2000, so the head runs from
                                            // trim start to trim start plus 2000.
                                            int difN = difMatchCutTime - lastTime;
                                            scene1Media.setTimeRange(mediaObject.getTrimStart(), TimeUtils.toFloat(TimeUtils.toInt(mediaObject.getTrimStart()) + difN));
                                            matchCutScenes.add(scene1);
                                        }
                                        // Tail of this scene, running from the speed-scaled margin
                                        // before the point to the original trim end; it is emitted
                                        // after this scene's points.
                                        lastScene = media.copy();
                                        MediaObject nextMedia = lastScene.getAllMedia().get(0);
                                        nextMedia.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(nextMedia.getSpeed() * 0.2f)), mediaObject.getTrimEnd());
                                        continue;
                                    }

                                    // When it is too short by at least the margin, the head is
                                    // slowed if it has room before the point; otherwise the last
                                    // piece is slowed.
                                    if (tempDifSceneTime < difMatchCutTime) {
                                        int difTime = difMatchCutTime - tempDifSceneTime;
                                        if (difTime >= TimeUtils.toInt(0.2f)) {
                                            if ((point - TimeUtils.toInt(0.2f)) > TimeUtils.toInt(scene1Media.getTrimStart())) {
                                                scene1Media.setTimeRange(mediaObject.getTrimStart(), TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)));
                                                // The head covers trim start to one margin before
                                                // the point and is slowed to fill the gap left after
                                                // the last piece. Example: head duration 1000, gap
                                                // 3000 and lastTime 1000 give speed 1000 / 2000 =
                                                // 0.5.
                                                scene1Media.setSpeed(TimeUtils.toInt(scene1Media.getDuration()) * 1.0f / (difMatchCutTime - lastTime));
                                                matchCutScenes.add(scene1);
                                                lastScene = media.copy();
                                                lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());
                                                continue;
                                            }

                                            // With no room for a head, the last piece is retimed
                                            // over the whole gap. If its duration already equals
                                            // tempDifSceneTime, its speed is kept.
                                            MediaObject lastMedia = matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0);
                                            float speed = (TimeUtils.toInt(lastMedia.getTrimEnd() - lastMedia.getTrimStart()) - TimeUtils.toInt(0.2f)) * 1.0f / (difMatchCutTime * 1.0f);
                                            if (lastTime == tempDifSceneTime) {
                                                speed = lastMedia.getSpeed();
                                            }
                                            // The start moves back by speed × 0.2f unless the
                                            // previous sound point was 0. The end is pulled in the
                                            // same way unless the span already matches.
                                            float start = cutArray.get(prevIndex) == 0 ? TimeUtils.toFloat(prevPoint) : TimeUtils.toFloat(prevPoint) - speed * 0.2f;
                                            float end = TimeUtils.toInt(lastMedia.getTrimEnd() - lastMedia.getTrimStart()) == tempDifSceneTime ? lastMedia.getTrimEnd() : lastMedia.getTrimEnd() - speed * 0.2f;
                                            lastMedia.setTimeRange(start, end);
                                            lastMedia.setSpeed(speed);

                                            // Asks whether this scene's next point is also in
                                            // range. When it is, the piece is not emitted here,
                                            // because the next point's pass builds it; the same
                                            // test recurs below.
                                            if (!((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())))) {

                                                // For the final scene, restTime is what is left of
                                                // the cut after all emitted pieces. Example: emitted
                                                // total 8000 and cut 9000 give restTime 1000. A
                                                // point 3000 past trim start covers that, so the
                                                // head starts 1000 before the point at speed 1.
                                                if (index == (scenes.size() - 1)) {

                                                    int lastMediaTime = 0;
                                                    for (Scene temp : matchCutScenes) {
                                                        lastMediaTime += TimeUtils.toInt(temp.getDuration());
                                                    }
                                                    int restTime = cutTime - lastMediaTime;
                                                    if ((point - TimeUtils.toInt(scene1Media.getTrimStart())) >= restTime) {
                                                        scene1Media.setSpeed(1.0f);
                                                        scene1Media.setTimeRange(TimeUtils.toFloat(point) - TimeUtils.toFloat(restTime), scene1Media.getTrimEnd());
                                                        matchCutScenes.add(scene1);
                                                    } else {
                                                        matchCutScenes.add(scene1);
                                                    }
                                                } else {
                                                    matchCutScenes.add(scene1);
                                                }

                                            }
                                            continue;
                                        }
                                    }

                                    // Gaps that fit within the margin keep the head unchanged,
                                    // subject to the next-point test.
                                    if (!((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())))) {
                                        matchCutScenes.add(scene1);
                                    }
                                    continue;
                                }

                                // both points belong to this scene
                                int difMatchCutTime = cutTime - cutArray.get(prevIndex);
                                // Both points are in this scene, so their distance in source time
                                // is compared with the gap between the matching sound points.
                                int difSceneCutTime = mediaArray.get(pointIndex) - mediaArray.get(prevIndex);
                                Logger.e("############## difSceneCutTime:" + difSceneCutTime + " ,difMatchCutTime:" + difMatchCutTime);

                                // When the source gap is too long by at least the margin, the
                                // piece is cut at speed 1.
                                if (difSceneCutTime > difMatchCutTime) {
                                    int lenI = difSceneCutTime - difMatchCutTime;
                                    if (!(lenI < TimeUtils.toInt(0.2f))) {

                                        // By default the range starts one margin before the
                                        // previous point and lasts the sound gap. A start at or
                                        // below 0 is clamped to 0 and the end is shortened by the
                                        // margin.
                                        int beginTime = mediaArray.get(prevIndex) - TimeUtils.toInt(0.2f);

                                        int endTime = beginTime + difMatchCutTime;

                                        if (beginTime <= 0) {
                                            endTime = difMatchCutTime + 0 - TimeUtils.toInt(0.2f);
                                            beginTime = 0;
                                        }
                                        // After a cut at 0, or a previous point under 50, the
                                        // piece starts at the point itself. Its end is pulled back
                                        // by a ratio-scaled margin if the piece is already
                                        // retimed; otherwise it runs the gap minus the margin.
                                        if (cutArray.get(prevIndex) == 0 || mediaArray.get(prevIndex) < 50) {
                                            beginTime = mediaArray.get(prevIndex);

                                            if (scene1Media.getSpeed() != 1.0) {
                                                endTime = point - TimeUtils.toInt(difSceneCutTime * 1.0f / (difMatchCutTime * 1.0f) * 0.2f);
                                            } else {
                                                endTime = difMatchCutTime + beginTime - TimeUtils.toInt(0.2f);
                                            }
                                        }

                                        // Reset to speed 1 before the range is set, so only
                                        // speedLast can change it below.
                                        scene1Media.setSpeed(1.0f);

                                        float speedLast = 0f;
                                        // When the end falls before the previous point and the
                                        // sound points are closer than the margin, the piece
                                        // becomes the sound gap ending at the previous point.
                                        if (endTime < mediaArray.get(prevIndex) && (cutArray.get(pointIndex) - cutArray.get(prevIndex)) < TimeUtils.toInt(0.2f)) {
                                            beginTime = mediaArray.get(prevIndex) - (cutArray.get(pointIndex) - cutArray.get(prevIndex));
                                            endTime = mediaArray.get(prevIndex);

                                            int lenErrorI = endTime - beginTime;
                                            // If that piece is shorter than the margin and the
                                            // output would still fall short of the previous cut,
                                            // speedLast is computed. The first tight gap divides
                                            // by the margin and sets isFastIng; later ones divide
                                            // by the sound gap before it, or by the current one
                                            // when no earlier point exists.
                                            if (lenErrorI < TimeUtils.toInt(0.2f)) {
                                                int totalTime = 0;
                                                for (Scene mediaTemp : matchCutScenes) {
                                                    totalTime += TimeUtils.toInt(mediaTemp.getDuration());
                                                }

                                                if ((totalTime + lenErrorI) < cutArray.get(prevIndex)) {
                                                    if (isFastIng) {
                                                        int prevPrevIndex = pointIndex - 2;
                                                        if (prevPrevIndex >= 0) {
                                                            speedLast = lenErrorI * 1.0f / ((cutArray.get(prevIndex) - cutArray.get(prevPrevIndex)) * 1.0f);
                                                        } else {
                                                            speedLast = lenErrorI * 1.0f / ((cutArray.get(pointIndex) - cutArray.get(prevIndex)) * 1.0f);
                                                        }
                                                    } else {
                                                        speedLast = lenErrorI * 1.0f / (TimeUtils.toInt(0.2f) * 1.0f);
                                                        isFastIng = true;
                                                    }
                                                }
                                            }
                                        }

                                        scene1Media.setTimeRange(TimeUtils.toFloat(beginTime), TimeUtils.toFloat(endTime));
                                        if (speedLast != 0.0f) {
                                            scene1Media.setSpeed(speedLast);
                                        }
                                        // The tail normally starts one margin before the point. On
                                        // the last sound point, with a gap under the margin, it
                                        // starts that gap before the point.
                                        lastScene = media.copy();
                                        MediaObject lastMedia = lastScene.getAllMedia().get(0);
                                        if (pointIndex == cutArray.size() - 1 && cutArray.get(pointIndex) - cutArray.get(prevIndex) < TimeUtils.toInt(0.2f)) {
                                            lastMedia.setTimeRange(TimeUtils.toFloat(point - (cutArray.get(pointIndex) - cutArray.get(prevIndex))), mediaObject.getTrimEnd());
                                        } else {
                                            lastMedia.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());
                                        }
                                        // A sound gap wider than the margin ends a run of tight
                                        // gaps.
                                        if (cutArray.get(pointIndex) - cutArray.get(prevIndex) > TimeUtils.toInt(0.2f)) {
                                            isFastIng = false;
                                        }
                                        // After a cut at 0 with a single emitted scene, that scene
                                        // is dropped and this piece replaces it.
                                        if (cutArray.get(prevIndex) == 0 && matchCutScenes.size() == 1) {
                                            matchCutScenes.remove(0);
                                        }
                                        matchCutScenes.add(scene1);
                                        continue;
                                    }
                                }

                                // When the source gap is shorter than the sound gap, the piece is
                                // slowed by the ratio of the two. Example: source gap 1000 and
                                // sound gap 2000 give speed 0.5.
                                if (difSceneCutTime < difMatchCutTime) {
                                    int lenI = difMatchCutTime - difSceneCutTime;
                                    if (!(lenI < TimeUtils.toInt(0.2f) && lenI >= TimeUtils.toInt(0.2f))) {

                                        int beginTime;
                                        int endTime;

                                        // Start and end move back by the ratio × 0.2f, converted.
                                        // A previous point under 50, or a cut at 0, changes how
                                        // far the start moves.
                                        if (cutArray.get(prevIndex) != 0 && mediaArray.get(prevIndex) >= 50) {
                                            float offset = difSceneCutTime * 1.0f / (difMatchCutTime * 1.0f) * 0.2f;
                                            beginTime = mediaArray.get(prevIndex) - TimeUtils.toInt(offset);
                                            endTime = point - TimeUtils.toInt(offset);
                                            if (beginTime < 0) {
                                                beginTime = 0;
                                            }
                                        } else {
                                            if (mediaArray.get(prevIndex) < 50 && mediaArray.get(prevIndex) > 0) {
                                                beginTime = mediaArray.get(prevIndex) - TimeUtils.toInt(TimeUtils.toFloat(mediaArray.get(prevIndex)) * (difSceneCutTime * 1.0f / (difMatchCutTime * 1.0f)));
                                            } else {
                                                beginTime = mediaArray.get(prevIndex);
                                            }
                                            endTime = point - TimeUtils.toInt(difSceneCutTime * 1.0f / (difMatchCutTime * 1.0f) * 0.2f);
                                        }
                                        scene1Media.setSpeed(1.0f);
                                        // The range is set at speed 1 and the duration read before
                                        // the slowdown, so lastDuration and newDuration bracket
                                        // the speed change for the animation rescale below.
                                        scene1Media.setTimeRange(TimeUtils.toFloat(beginTime), TimeUtils.toFloat(endTime));
                                        float lastDuration = scene1Media.getDuration();
                                        scene1Media.setSpeed(difSceneCutTime * 1.0f / (difMatchCutTime * 1.0f));
                                        lastScene = media.copy();
                                        MediaObject lastMedia = lastScene.getAllMedia().get(0);
                                        // On the last sound point, a tail that would start before
                                        // the previous point is pulled to start 20 after it. It is
                                        // sped up so that span fills one margin.
                                        if (pointIndex == cutArray.size() - 1) {

                                            if (point - TimeUtils.toInt(lastMedia.getSpeed() * 0.2f) < mediaArray.get(prevIndex)) {
                                                int step = point - mediaArray.get(prevIndex) - 20;
                                                float newSpeed = step * 1.0f / (TimeUtils.toInt(0.2f) * 1.0f);
                                                lastMedia.setTimeRange(TimeUtils.toFloat(point - step), mediaObject.getTrimEnd());
                                                lastMedia.setSpeed(newSpeed);
                                            } else {
                                                lastMedia.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(lastMedia.getSpeed() * 0.2f)), mediaObject.getTrimEnd());
                                            }

                                        } else {
                                            lastMedia.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(lastMedia.getSpeed() * 0.2f)), mediaObject.getTrimEnd());
                                        }
                                        float newDuration = scene1Media.getDuration();

                                        // Rescales the animation times in the first animation
                                        // group by newDuration / lastDuration, and sets a time
                                        // equal to the old duration exactly to the new one.
                                        // Example: old 4.0 and new 8.0 move 1.0 to 2.0 and 4.0 to
                                        // 8.0.
                                        List<AnimationGroup> animationGroups = scene1Media.getAnimGroupList();
                                        List<AnimationObject> animationObjectList = null;
                                        if (animationGroups != null && animationGroups.size() > 0) {
                                            animationObjectList = animationGroups.get(0).getAnimationObjectList();
                                        }
                                        if (animationObjectList != null && animationObjectList.size() > 0) {
                                            for (AnimationObject object : animationObjectList) {
                                                if (object.getAtTime() == lastDuration) {
                                                    object.setAtTime(newDuration);
                                                } else {
                                                    object.setAtTime(object.getAtTime() * newDuration / lastDuration);
                                                }
                                            }
                                        }

                                        if (cutArray.get(prevIndex) == 0 && matchCutScenes.size() == 1) {
                                            matchCutScenes.remove(0);
                                        }
                                        matchCutScenes.add(scene1);
                                        continue;
                                    }
                                }

                                // Handles a source gap that is too long by less than the margin.
                                // The piece starts one margin before the previous point, clamped
                                // at 0, and its end is computed from the unclamped start.
                                if (difSceneCutTime > difMatchCutTime) {
                                    int lenI = difSceneCutTime - difMatchCutTime;
                                    if (lenI < TimeUtils.toInt(0.2f)) {

                                        int start = mediaArray.get(prevIndex) - TimeUtils.toInt(0.2f);
                                        int end = difMatchCutTime + start;

                                        if (start < 0) {
                                            start = 0;
                                        }
                                        scene1Media.setSpeed(1.0f);
                                        scene1Media.setTimeRange(TimeUtils.toFloat(start), TimeUtils.toFloat(end));
                                        lastScene = media.copy();
                                        lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());

                                        // Drops the last emitted piece when it has the same trim
                                        // start, so two entries with that start are not both kept.
                                        if (scene1Media.getTrimStart() == matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0).getTrimStart()) {
                                            matchCutScenes.remove(matchCutScenes.size() - 1);
                                        }

                                        matchCutScenes.add(scene1);
                                        continue;
                                    }
                                }

                                if (pointIndex > 0 && difMatchCutTime > difSceneCutTime && scenes.size() == 1) {
                                    int beginTime = mediaArray.get(prevIndex);

                                    float speedStart = difSceneCutTime * 1.0f / (difMatchCutTime * 1.0f);
                                    float offset = speedStart * 0.2f;

                                    int start = beginTime - TimeUtils.toInt(offset);

                                    int endTime = point - TimeUtils.toInt(offset);
                                    scene1Media.setSpeed(1.0f);
                                    scene1Media.setTimeRange(TimeUtils.toFloat(start), TimeUtils.toFloat(endTime));
                                    float lastDuration = scene1Media.getDuration();
                                    scene1Media.setSpeed(speedStart);
                                    lastScene = media.copy();

                                    MediaObject lastMedia = lastScene.getAllMedia().get(0);
                                    lastMedia.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(lastMedia.getSpeed() * 0.2f)), mediaObject.getTrimEnd());

                                    float newDuration = scene1Media.getDuration();

                                    List<AnimationGroup> animationGroups = scene1Media.getAnimGroupList();
                                    List<AnimationObject> animationObjectList = null;
                                    if (animationGroups != null && animationGroups.size() > 0) {
                                        animationObjectList = animationGroups.get(0).getAnimationObjectList();
                                    }
                                    if (animationObjectList != null && animationObjectList.size() > 0) {
                                        for (AnimationObject object : animationObjectList) {
                                            if (object.getAtTime() == lastDuration) {
                                                object.setAtTime(newDuration);
                                            } else {
                                                object.setAtTime(object.getAtTime() * newDuration / lastDuration);
                                            }
                                        }
                                    }

                                    matchCutScenes.add(scene1);
                                    continue;
                                }

                                if (pointIndex > 0 && difSceneCutTime > difMatchCutTime && scenes.size() == 1) {
                                    int beginTime = mediaArray.get(prevIndex) - TimeUtils.toInt(0.2f);

                                    scene1Media.setSpeed(1.0f);
                                    scene1Media.setTimeRange(TimeUtils.toFloat(beginTime), TimeUtils.toFloat(difMatchCutTime + beginTime));
                                    lastScene = media.copy();
                                    lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());
                                    matchCutScenes.add(scene1);
                                    continue;
                                }

                                int difTime = difSceneCutTime - difMatchCutTime;
                                if (difTime != 0) {
                                    matchCutScenes.add(scene1);
                                } else {
                                    if (difTime == 0) {
                                        // When the gaps are equal, the piece starts one margin
                                        // before the previous point and lasts exactly the gap. The
                                        // tail starts one margin before this point.
                                        int beginTime = mediaArray.get(prevIndex) - TimeUtils.toInt(0.2f);

                                        scene1Media.setSpeed(1.0f);
                                        scene1Media.setTimeRange(TimeUtils.toFloat(beginTime), TimeUtils.toFloat(difMatchCutTime + beginTime));
                                        lastScene = media.copy();
                                        lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());
                                        matchCutScenes.add(scene1);
                                    }
                                }
                                continue;
                            }

                            // first match cut point
                            Logger.e("############################ po:" + point + " ,beginTime:" + preTime + ",point:" + cutTime + ",split：" + TimeUtils.toInt(0.2f) + ",split speed：" + TimeUtils.toInt(scene1Media.getSpeed() * 0.2f));
                            // Cleared in one branch below, so the later trim that starts the piece
                            // one margin before the point is skipped.
                            boolean trimCurrent = true;
                            // A first cut at 0 with one emitted scene removes that scene and takes
                            // its duration back out of preTime.
                            if (cutTime == 0 && matchCutScenes.size() == 1) {
                                preTime = preTime - TimeUtils.toInt(matchCutScenes.get(0).getDuration());
                                matchCutScenes.remove(0);
                                if (!((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())))) {
                                    matchCutScenes.add(scene1);
                                }
                            } else if (point < TimeUtils.toInt(0.2f)) {
                                // For a point within one margin of source 0, in the first scene,
                                // the piece runs from 0.1f to the point, or to 0.2f when the point
                                // is 100 or less. It is retimed to fill the cut, or the cut minus
                                // the point when there are several video points.
                                if (index <= 0) {
                                    float end;
                                    if (point > 100) {
                                        end = TimeUtils.toFloat(point);
                                    } else {
                                        end = 0.2f;
                                    }
                                    scene1Media.setTimeRange(0.1f, end);
                                    float lastDuration = scene1Media.getDuration();
                                    if (mediaArray.size() <= 1) {
                                        scene1Media.setSpeed(TimeUtils.toInt(end - 0.1f) * 1.0f / (cutTime * 1.0f));
                                    } else {
                                        scene1Media.setSpeed(TimeUtils.toInt(end - 0.1f) * 1.0f / ((cutTime - point) * 1.0f));
                                    }
                                    float newDuration = scene1Media.getDuration();
                                    // Same animation rescale as in the shorter-gap case.
                                    List<AnimationGroup> animationGroups = scene1Media.getAnimGroupList();
                                    List<AnimationObject> animationObjectList = null;
                                    if (animationGroups != null && animationGroups.size() > 0) {
                                        animationObjectList = animationGroups.get(0).getAnimationObjectList();
                                    }
                                    if (animationObjectList != null && animationObjectList.size() > 0) {
                                        for (AnimationObject object : animationObjectList) {
                                            if (object.getAtTime() == lastDuration) {
                                                object.setAtTime(newDuration);
                                            } else {
                                                object.setAtTime(object.getAtTime() * newDuration / lastDuration);
                                            }
                                        }
                                    }
                                    matchCutScenes.add(scene1);
                                    lastScene = media.copy();
                                    lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point), mediaObject.getTrimEnd());
                                } else {
                                    matchCutScenes.add(scene1);
                                }
                            } else if (cutTime < TimeUtils.toInt(0.2f)) {
                                // When the cut is within one margin of the timeline start, the
                                // piece starts cutTime before the point.
                                scene1Media.setTimeRange(TimeUtils.toFloat(point - cutTime), mediaObject.getTrimEnd());
                                matchCutScenes.add(scene1);
                            } else if (matchCutScenes.size() == 1 && pointIndex == 0 && point - TimeUtils.toInt(scene1Media.getTrimStart()) <= TimeUtils.toInt(0.2f)) {
                                // On the first point, with one emitted scene and the point within
                                // one margin of this scene's trim start, the previous scene
                                // absorbs the change.
                                MediaObject lastMedia = matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0);
                                if (TimeUtils.toInt(lastMedia.getDuration()) - cutArray.get(pointIndex) < 0 && ((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())))) {
                                    // the next point of this scene handles it
                                } else if (TimeUtils.toInt(lastMedia.getDuration()) - cutArray.get(pointIndex) < 0) {
                                    // A previous scene shorter than the cut is slowed so its span
                                    // fills the cut less one margin. Example, with M for the
                                    // margin: span 3000 and cut 5000 give speed 3000 / (5000 − M).
                                    int lastCutTime = cutArray.get(pointIndex) - TimeUtils.toInt(0.2f);
                                    float speed = TimeUtils.toInt(lastMedia.getTrimEnd() - lastMedia.getTrimStart()) * 1.0f / (lastCutTime * 1.0f);
                                    float lastDuration = lastMedia.getDuration();
                                    lastMedia.setSpeed(speed);
                                    float newDuration = lastMedia.getDuration();
                                    if (TimeUtils.toInt(lastMedia.getDuration()) - cutArray.get(pointIndex) + TimeUtils.toInt(0.2f) < 0) {
                                        matchCutScenes.add(scene1);
                                    } else {
                                        int difTime = cutArray.get(pointIndex) - TimeUtils.toInt(lastMedia.getDuration());
                                        if (difTime <= TimeUtils.toInt(0.2f)) {
                                            // If the speed change left the duration as it was, and
                                            // the short span to the point, scaled by the last
                                            // speed, is under the margin, this piece is retimed to
                                            // fill what remains. The later trim is then skipped.
                                            if (lastDuration == newDuration) {
                                                Logger.e("################## 1 dif:" + (TimeUtils.toFloat(point) - scene1Media.getTrimStart()) * lastMedia.getSpeed() + ", po:" + TimeUtils.toFloat(point) + ",mediaObjectTmp.getTrimStart():" + scene1Media.getTrimStart() + ",allMatchCutPoints.get(i):" + cutArray.get(pointIndex) + ",mediaObjectE.getDuration():" + lastMedia.getDuration() + " , dif:" + (TimeUtils.toFloat(cutArray.get(pointIndex)) - lastMedia.getDuration()));
                                                if (TimeUtils.toInt((TimeUtils.toFloat(point) - scene1Media.getTrimStart()) * lastMedia.getSpeed()) < TimeUtils.toInt(0.2f)) {
                                                    scene1Media.setSpeed((TimeUtils.toFloat(cutArray.get(pointIndex)) - lastMedia.getDuration()) / (TimeUtils.toFloat(point) - scene1Media.getTrimStart()));
                                                }
                                                trimCurrent = false;
                                            }
                                            matchCutScenes.add(scene1);
                                        } else if (TimeUtils.toInt(lastMedia.getDuration()) + TimeUtils.toInt(0.2f) == cutArray.get(pointIndex)) {
                                            if (!((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())))) {
                                                matchCutScenes.add(scene1);
                                            }
                                        }
                                    }
                                } else {
                                    // A previous scene that runs too long has its start moved
                                    // forward by speed × (duration − cut + margin), and preTime
                                    // becomes its new duration.
                                    float offset = lastMedia.getSpeed() * TimeUtils.toFloat(TimeUtils.toInt(lastMedia.getDuration()) - cutArray.get(pointIndex) + TimeUtils.toInt(0.2f));
                                    lastMedia.setTimeRange(lastMedia.getTrimStart() + offset, lastMedia.getTrimEnd());
                                    preTime = TimeUtils.toInt(lastMedia.getDuration());
                                }
                            } else if (point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime < cutTime
                                    && (cutTime - (point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime) >= TimeUtils.toInt(0.2f) || cutTime - (point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime) <= TimeUtils.toInt(0.2f))
                                    && (preTime + TimeUtils.toInt(0.2f) != cutTime && cutTime - preTime - TimeUtils.toInt(0.2f) > 10)) {
                                // When the span up to the point ends before the cut, the head from
                                // trim start to one margin before the point is slowed to fill the
                                // cut minus the margin. Example, with M for the margin: span 3000
                                // and cut 5000 give speed (3000 − M) / (5000 − M).
                                if (TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)) - mediaObject.getTrimStart() > 0.0f) {
                                    scene1Media.setTimeRange(mediaObject.getTrimStart(), TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)));
                                    float lastDuration = scene1Media.getDuration();
                                    scene1Media.setSpeed((point - TimeUtils.toInt(scene1Media.getTrimStart()) - TimeUtils.toInt(0.2f)) * 1.0f / ((cutTime - TimeUtils.toInt(0.2f)) * 1.0f));
                                    float newDuration = scene1Media.getDuration();
                                    List<AnimationGroup> animationGroups = scene1Media.getAnimGroupList();
                                    List<AnimationObject> animationObjectList = null;
                                    if (animationGroups != null && animationGroups.size() > 0) {
                                        animationObjectList = animationGroups.get(0).getAnimationObjectList();
                                    }
                                    if (animationObjectList != null && animationObjectList.size() > 0) {
                                        for (AnimationObject object : animationObjectList) {
                                            if (object.getAtTime() == lastDuration) {
                                                object.setAtTime(newDuration);
                                            } else {
                                                object.setAtTime(object.getAtTime() * newDuration / lastDuration);
                                            }
                                        }
                                    }
                                    matchCutScenes.add(scene1);
                                    lastScene = media.copy();
                                    lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());
                                } else {
                                    // With no room before the point, the previous scene is slowed
                                    // to fill the cut minus the margin instead.
                                    MediaObject lastMedia = matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0);
                                    lastMedia.setSpeed(TimeUtils.toInt(lastMedia.getTrimEnd() - lastMedia.getTrimStart()) * 1.0f / ((cutTime - TimeUtils.toInt(0.2f)) * 1.0f));
                                    matchCutScenes.add(scene1);
                                }
                            } else if (point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime > cutTime
                                    && (point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime - cutTime >= TimeUtils.toInt(0.2f) || point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime - cutTime <= TimeUtils.toInt(0.2f))
                                    && (preTime + TimeUtils.toInt(0.2f) != cutTime && cutTime - preTime - TimeUtils.toInt(0.2f) > 10)) {
                                // When the span runs past the cut, cutOffset is the overshoot,
                                // point − trim start − cut. Example: span 5000 and cut 3000 give
                                // 2000, so the head runs from trim start + 2000 to one margin
                                // before the point. A non-positive overshoot emits no head.
                                int cutOffset = point - TimeUtils.toInt(scene1Media.getTrimStart()) - TimeUtils.toInt(0.2f) - (cutTime - TimeUtils.toInt(0.2f));
                                if (cutOffset > 0) {
                                    scene1Media.setTimeRange(mediaObject.getTrimStart() + TimeUtils.toFloat(cutOffset), TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)));
                                    matchCutScenes.add(scene1);
                                }
                                lastScene = media.copy();
                                lastScene.getAllMedia().get(0).setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), mediaObject.getTrimEnd());
                            } else if (point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime > cutTime) {
                                // The adjustments below run only when the overshoot is at least
                                // the margin and cutTime is below preTime plus the margin.
                                if (!(point - TimeUtils.toInt(scene1Media.getTrimStart()) + preTime - cutTime < TimeUtils.toInt(0.2f)
                                        || preTime + TimeUtils.toInt(0.2f) == cutTime
                                        || cutTime - preTime - TimeUtils.toInt(0.2f) >= 0)) {
                                    MediaObject lastMedia = matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0);
                                    Logger.e("############### du:" + (TimeUtils.toInt(lastMedia.getDuration()) + TimeUtils.toInt(0.2f)) + ", point:" + cutTime + ",po:" + point);
                                    // When the previous scene plus the margin is within 10 of the
                                    // cut, this piece starts a speed-scaled margin before the
                                    // point.
                                    if (TimeUtils.toInt(lastMedia.getDuration()) + TimeUtils.toInt(0.2f) == cutTime
                                            || (TimeUtils.toInt(lastMedia.getDuration()) + TimeUtils.toInt(0.2f) - cutTime < 10
                                            || cutTime - (TimeUtils.toInt(lastMedia.getDuration()) + TimeUtils.toInt(0.2f)) < 10)) {
                                        scene1Media.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(scene1Media.getSpeed() * 0.2f)), scene1Media.getTrimEnd());
                                        matchCutScenes.add(scene1);
                                    } else if (TimeUtils.toInt(lastMedia.getDuration()) - cutTime < 0) {
                                        int lastCutTime = cutArray.get(pointIndex) - TimeUtils.toInt(0.2f);
                                        // Same slowdown of the previous scene as in the branch
                                        // above.
                                        lastMedia.setSpeed(TimeUtils.toInt(lastMedia.getTrimEnd() - lastMedia.getTrimStart()) * 1.0f / (lastCutTime * 1.0f));
                                        if (TimeUtils.toInt(lastMedia.getDuration()) - cutArray.get(pointIndex) + TimeUtils.toInt(0.2f) < 0) {
                                            matchCutScenes.add(scene1);
                                        } else if (TimeUtils.toInt(lastMedia.getDuration()) + TimeUtils.toInt(0.2f) == cutArray.get(pointIndex)) {
                                            if (!((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())))) {
                                                matchCutScenes.add(scene1);
                                            }
                                        }
                                    } else {
                                        // When the previous scene runs long, its start moves
                                        // forward by the speed-scaled excess and preTime drops by
                                        // the same amount.
                                        float offset = lastMedia.getSpeed() * TimeUtils.toFloat(TimeUtils.toInt(lastMedia.getDuration()) - cutArray.get(pointIndex) + TimeUtils.toInt(0.2f));
                                        lastMedia.setTimeRange(lastMedia.getTrimStart() + offset, lastMedia.getTrimEnd());
                                        preTime -= TimeUtils.toInt(offset);
                                        matchCutScenes.add(scene1);
                                    }
                                }
                            }

                            // The pass for this point ends here unless cut − preTime − margin lies
                            // between 0 and 10. Before leaving, a tail that starts exactly one
                            // margin before the point is emitted early when the next point follows
                            // in range.
                            if (TimeUtils.toInt(0.2f) + preTime != cutTime) {
                                int difTime = cutTime - preTime;
                                if (difTime - TimeUtils.toInt(0.2f) > 10 || difTime - TimeUtils.toInt(0.2f) <= 0) {
                                    if (pointIndex == 0 && matchCutScenes.size() == 1 && lastScene != null) {
                                        MediaObject lastMedia = lastScene.getAllMedia().get(0);
                                        if (point - TimeUtils.toInt(lastMedia.getTrimStart()) == TimeUtils.toInt(0.2f)) {
                                            if ((pointPosition + 1) < points.size() && (points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd()))) {
                                                matchCutScenes.add(lastScene);
                                            }
                                        }
                                    }
                                    continue;
                                }
                            }

                            // Unless the point sits exactly cut − margin past trim start, a piece
                            // that reaches more than one margin past trim start is trimmed to
                            // begin one margin before the point and emitted, if trimCurrent
                            // allows.
                            if (point - TimeUtils.toInt(scene1Media.getTrimStart()) + TimeUtils.toInt(0.2f) != cutTime) {
                                if (point - TimeUtils.toInt(scene1Media.getTrimStart()) + TimeUtils.toInt(0.2f) > 10 && point - TimeUtils.toInt(scene1Media.getTrimStart()) > TimeUtils.toInt(0.2f)) {
                                    if (trimCurrent) {
                                        scene1Media.setTimeRange(TimeUtils.toFloat(point - TimeUtils.toInt(0.2f)), scene1Media.getTrimEnd());
                                        matchCutScenes.add(scene1);
                                    }
                                    continue;
                                }
                            }

                            // Otherwise the piece is emitted unless it matches the last entry in
                            // trim range and speed. When the next point is in range, the piece is
                            // taken back off and the pending tail is cleared.
                            MediaObject lastMedia = matchCutScenes.get(matchCutScenes.size() - 1).getAllMedia().get(0);
                            MediaObject currentMedia = scene1.getAllMedia().get(0);
                            if (!(lastMedia.getTrimStart() == currentMedia.getTrimStart() && lastMedia.getTrimEnd() == currentMedia.getTrimEnd() && lastMedia.getSpeed() == currentMedia.getSpeed())) {
                                matchCutScenes.add(scene1);
                            }
                            if ((pointPosition + 1) < points.size() && points.get(pointPosition + 1) >= TimeUtils.toInt(scene1Media.getTrimStart()) && points.get(pointPosition + 1) <= TimeUtils.toInt(scene1Media.getTrimEnd())) {
                                matchCutScenes.remove(matchCutScenes.size() - 1);
                                lastScene = null;
                            }
                        }

                        // A scene whose points all fall outside its trim is emitted whole only
                        // when it still fits before the first cut, ends more than a margin before
                        // the current cut, or nothing has been emitted yet (or the index test
                        // matches). Otherwise it is dropped and preTime does not grow.
                        if (!hasPointInRange) {
                            addDuration = false;
                            if (pointIndex < 0 && (preTime + TimeUtils.toInt(newObject.getDuration())) < cutArray.get(0)) {
                                addDuration = true;
                                matchCutScenes.add(scene);
                            } else if (pointIndex > 0 && preTime > 0 && (cutArray.get(pointIndex) - TimeUtils.toInt(newObject.getDuration()) - preTime) > TimeUtils.toInt(0.2f)) {
                                addDuration = true;
                                matchCutScenes.add(scene);
                            } else if (matchCutScenes.size() == 0 || (index == points.size() && pointIndex == 0)) {
                                addDuration = true;
                                matchCutScenes.add(scene);
                            }
                        }

                        if (lastScene != null) {
                            // The pending tail is emitted as a copy once all of this scene's
                            // points are handled.
                            matchCutScenes.add(lastScene.copy());
                            lastScene = null;
                        }
                    } catch (Exception e) {
                        // A failure inside one scene is printed and the loop goes on with the next
                        // scene; pieces already emitted for that scene stay.
                        e.printStackTrace();
                    }
                } else if (index == 0 && matchCutScenes.size() <= 0 && cutArray.get(0) < TimeUtils.toInt(newObject.getDuration())) {
                    // For the first scene, with no points, nothing emitted yet and the first cut
                    // inside its duration, the trim end is set to toFloat(cut − margin), and
                    // preTime takes its new duration.
                    Scene cutScene = media.copy();
                    MediaObject cutObject = cutScene.getAllMedia().get(0);
                    cutObject.setTimeRange(cutObject.getTrimStart(), TimeUtils.toFloat(cutArray.get(0) - TimeUtils.toInt(0.2f)));
                    matchCutScenes.add(cutScene);
                    preTime = preTime + TimeUtils.toInt(cutObject.getDuration());
                    addDuration = false;
                } else {
                    // Other scenes without points go out unchanged.
                    matchCutScenes.add(scene);
                    addDuration = true;
                }

                if (addDuration) {
                    // preTime grows by the source scene's unedited duration, not the edited one.
                    preTime += TimeUtils.toInt(mediaObject.getDuration());
                }
            }
        }

        if (matchCutScenes.size() > 0) {
            // Dismissal and the panel follow only a non-empty result.
            progressDialog.dismiss();
            // Saved so onRefreshRequested can return here when the panel closes.
            seekPosition = editor.getPlayPosition(false);
            MatchCutMainAutoCutFragment fragment = MatchCutMainAutoCutFragment.newInstance();
            fragment.setCallback(matchCutCallback);
            showAutoCutFragment(fragment);
        }
    }

    /**
     * Binds views and listeners, and the host must already be attached because the audio and data
     * views take editor.getEditorData(). matchCutDataView is looked up last, but the scroll
     * listener reads it only inside its callbacks. The method ends with editor.onViewReady().
     */
    public final void initView() {
        if (editor != null)
            editor.registerPositionListener(this);
        // Reports the event name "video_match"; onHiddenChanged reports it again on every show.
        AgentEvent.report("video_match");
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.index_txt_matchcut);
        childFragmentManager = this.getChildFragmentManager();
        centerLineView = (CenterlineView) findViewById(R.id.center_line);
        centerLineView.setShowAddBtn(false);
        audioView = (DataAudioView) $(R.id.audio);
        audioView.setShowTopPaint(true);
        audioView.setRadius(DensityUtils.dpToPx(2.0f));
        audioView.setParamHandler(editor.getEditorData());
        $(R.id.ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        $(R.id.btn_fast_start).setOnClickListener(this);
        $(R.id.btn_fast_end).setOnClickListener(this);
        $(R.id.flAddDel).setOnClickListener(this);

        $(R.id.tv_auto).setOnClickListener(this);

        thumbNailLineGroup = (ThumbNailLineGroup) $(R.id.thumbnailCut);
        thumbNailLineGroup.setIsMatchCut(true);
        thumbScrollView = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        timelineContainer = (LinearLayout) $(R.id.rl_timeline);
        timelineView = (TimelineView) $(R.id.timeline);
        addDelText = (TextView) $(R.id.tvAddDel);

        thumbScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onActionUp() {

            }

            @Override
            public void onScrollChanged(int x, int y, boolean isTouch, boolean isUserScroll) {
                // Scroll events are ignored during a zoom gesture, because onZoom sets the scroll
                // position itself.
                if (thumbNailLineGroup == null || thumbNailLineGroup.isZoomIng()) {
                    return;
                }
                if (isTouch) {
                    // A touch-driven scroll calls setUserScrolling(false) and onVideoPause on the
                    // editor before the progress is read.
                    editor.setUserScrolling(false);
                    editor.onVideoPause();
                }
                int progress = thumbScrollView.getProgress();

                // Returning early for an unchanged progress avoids repeated seeks for the same
                // position.
                if (lastScrollProgress == progress) {
                    return;
                }

                int duration = editor.getDuration();

                Logger.e("######################## onScrollChanged:" + editor.getSeekTimeValue() + ",progress:" + progress + "," + ready);
                // The add/delete control is disabled once the progress passes
                // TimeUtils.toInt(editor.getSeekTimeValue()).
                if (progress > TimeUtils.toInt(editor.getSeekTimeValue())) {
                    $(R.id.flAddDel).setEnabled(false);
                } else {
                    $(R.id.flAddDel).setEnabled(true);
                }

                // Applies only after ready, and returns without storing lastScrollProgress. The
                // lambda parks the scroll at duration − 50 and the player at duration − 100, and
                // sets nearEnd.
                if ((progress >= duration - 20 || progress >= duration - 50) && ready) {
                    // reached the end, step back slightly from it
                    h.h_2.k(10L).i(task -> {
                        thumbScrollView.setProgress(duration - 50);
                        editor.seekTo(duration - 100);
                        editor.seekPlayer(duration - 100, false);
                        nearEnd = true;
                        editor.onVideoPause();
                        return null;
                    }, h.h_2.j);
                    return;
                }
                lastScrollProgress = progress;
                // When the editor is idle and the fragment is ready, scrubbing seeks the editor
                // and moves the highlight; otherwise pausePlayback(false) is called instead.
                if (!editor.getEditor().isPlaying() && !editor.isSeeking() && ready) {
                    editor.seekTo(progress);
                    thumbNailLineGroup.onGetPosition(progress, false);
                } else {
                    editor.pausePlayback(false);
                }
                // The preview player follows the progress only once it reports ready;
                // refreshPreview and the label update run either way.
                if (editor.isPreviewReady())
                    editor.seekPlayer(progress, false);
                editor.refreshPreview(false);
                updateAddDelText(matchCutDataView.checkSelectIndex(thumbScrollView.getScrollX(), editor.getCurrentSceneIndex()));

            }

            @Override
            public boolean isIntercept() {
                return false;
            }

            @Override
            public void computeScroll(int scrollViewMiddleX) {

            }

        });

        EditZoomRelativeLayout zoomRelativeLayout = (EditZoomRelativeLayout) $(R.id.rl_thumbnail);
        zoomRelativeLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {

            // Zoom and playhead at the start of the gesture. onZoom scales from startZoom, so
            // repeated events do not compound.
            public float startZoom = 1;
            public int startPosition = 0;

            @Override
            public void onDown() {
                Logger.f(TAG, "zoomLayout onDown");
                thumbNailLineGroup.zoomStart();
                editor.onVideoPause();
                startZoom = Config.zoomScale;
                startPosition = editor.getPlayPosition(false);
            }

            @Override
            public void onZoom(double scale) {
                // Example: startZoom 1.5 and scale 2 give 3.0, which is then clamped to between
                // 0.2 and Config.maxZoomScale.
                float mid = (float) (startZoom * scale);
                Logger.f(TAG, "zoomLayout zoomTime " + mid);
                Config.setZoomScale(Math.max(0.2f, Math.min(Config.maxZoomScale, mid)));
                thumbNailLineGroup.zoomChange();

                // Widths are recomputed for the new zoom. The view then scrolls back to the
                // gesture's start position, capped at the seek time value and floored at 0, so the
                // playhead stays in place.
                setThumbWidth(TimeUtils.toInt(editor.getSeekTimeValue()));

                int progress = Math.min(startPosition, TimeUtils.toInt(editor.getSeekTimeValue()));
                int i = Math.max(0, progress);
                thumbScrollView.appScrollTo(thumbScrollView.getScrollX(i), false);
                // Flags the draft as updated after the zoom scale changes.
                DraftManager.getInstance().setIsUpdate(true);
                thumbNailLineGroup.invalidate();
                matchCutDataView.invalidate();
            }

            @Override
            public void onUp() {
                Logger.f(TAG, "zoomLayout onUp");

                thumbNailLineGroup.sortEnd();
            }

            @Override
            public void onOtherAction(MotionEvent motionEvent) {
                thumbNailLineGroup.cancelLongPress();
            }

        });
        // Given the same scroll view the timeline uses, alongside the radius and editor data.
        matchCutDataView = (MatchCutDataView) $(R.id.matchdataline);
        matchCutDataView.setIsMainView(false);
        matchCutDataView.setRadius(DensityUtils.dpToPx(2.0f));
        matchCutDataView.setParamHandler(editor.getEditorData());
        matchCutDataView.setThumbHorizontalScrollView(thumbScrollView);
        // The host is told the views are wired only after every listener above is set.
        editor.onViewReady();
    }

    /**
     * True while a panel is recorded, whether or not it is hidden.
     */
    public boolean hasAutoCutFragment() {
        return autoCutFragment != null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditActivityCallback makes this cast throw
        // ClassCastException.
        this.editor = (EditActivityCallback) context;
    }


    /**
     * Dispatches by view id; each branch first pauses or changes editor state as needed.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_fast_start) {
            editor.onVideoPause();
            // Jumps to 50 before the current scene's start. The scroll target is clamped to 0 and
            // to the seek time value, while seekToScene gets the raw value. Example: scene start
            // 3000 gives 2950.
            int[] range = editor.getSceneBounds();
            int start = range[0] - 50;
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(Math.max(0, Math.min(start, TimeUtils.toInt(editor.getSeekTimeValue())))), false);
            editor.seekToScene(start, false);
        } else if (v.getId() == R.id.btn_fast_end) {
            editor.onVideoPause();
            int[] range = editor.getSceneBounds();
            // Jumps to 50 past the scene's end, except on the last scene, which stops at its end.
            // Example: end 8000 gives 8050 unless it is the last scene.
            int end = range[1] + 50;
            if (editor.getCurrentSceneIndex() == editor.getSceneCount() - 1) {
                end = range[1];
            }
            thumbScrollView.appScrollTo(thumbScrollView.getScrollX(Math.max(0, Math.min(end, TimeUtils.toInt(editor.getSeekTimeValue())))), false);
            editor.seekToScene(end, false);
        } else if (v.getId() == R.id.flAddDel) {
            toggleMatchCutPoint();
        } else if (v.getId() == R.id.ivSure) {
            editor.setState(5);
            // Confirm keeps the edited scenes and notifies the editor of the change.
            finishMatchCut();
        } else if (v.getId() == R.id.ivCancel) {
            // Cancel updates the label if one was added, then puts the scenes back from the
            // snapshot.
            if (adjustmentShown) {
                editor.getEditorData().updateTagLabel(getString(R.string.index_txt_adjustment), 18, true);
            }
            if (hasChanges) {
                // After an applied alignment, the editor restores the snapshot through
                // restoreScenes; otherwise the scene list's contents are swapped in place.
                editor.restoreScenes(originalScenes);
            } else {
                editor.getSceneList().clear();
                editor.getSceneList().addAll(originalScenes);
            }

            editor.setState(4);
            editor.notifyChanged(false, false);

            editor.updateUi(true, false);
        } else if (v.getId() == R.id.tv_auto) {
            AgentEvent.report("video_match_align");
            // A second event is reported when the editor already has match cuts.
            if (editor.getMatchCutCount() > 0) {
                AgentEvent.report("autobeat_align");
            }
            collectSoundMatchCutPoints();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRoot is kept for hideAutoCutFragment's container lookup.
        mRoot = inflater.inflate(R.layout.fragment_edit_match, container, false);
        return mRoot;
    }

    /**
     * Forwards the position to the thumbnail group and always returns false.
     */
    @Override
    public boolean onGetPosition(int position, boolean isLimit) {

        if (thumbNailLineGroup != null) {
            thumbNailLineGroup.onGetPosition(position, false);
        }

        return false;
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * A visible panel receives the position; without one, the timeline follows playback with an
     * end guard. Example: with seek value 10000, position 9900 pauses, parks the scroll at 9950
     * and the player at 9900, and sets nearEnd. A later report of 9500 or more then rewinds to 5.
     */
    public void onPlayheadChanged(int position) {

        if (autoCutFragment != null && !autoCutFragment.isHidden()) {
            autoCutFragment.onPlayheadChanged(position);
        }

        if (this.editor == null)
            return;

        if (autoCutFragment == null || (autoCutFragment != null && autoCutFragment.isHidden())) {
            int duration = TimeUtils.toInt(editor.getSeekTimeValue());
            if (nearEnd && position >= duration - 500) {
                // playback ran to the end, jump back to the start
                h.h_2.k(10L).i(task -> {
                    thumbScrollView.setProgress(5);
                    editor.seekTo(5);
                    editor.seekPlayer(5, false);
                    nearEnd = false;
                    return null;
                }, h.h_2.j);
            } else {

                if (position >= duration - 100) {
                    nearEnd = true;
                    editor.onVideoPause();
                    thumbScrollView.setProgress(duration - 50);
                    editor.seekTo(duration - 100);
                } else {
                    nearEnd = false;
                    // Clamped to the range 0 to the duration before scrolling.
                    int progress = Math.max(0, Math.min(position, duration));
                    thumbScrollView.appScrollTo(thumbScrollView.getScrollX(progress), false);
                }

            }
        }
    }

    /**
     * Showing re-registers the listener and reloads with force. Hiding drops the selection,
     * pauses, restores the zoom and resets the session flags before removing the panel.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (editor != null)
                editor.registerPositionListener(this);
            AgentEvent.report("video_match");
            loadTimeline(true);
        } else {
            updateAddDelText(false);
            matchCutDataView.setSelectIndex(-1);
            editor.onVideoPause();

            Config.setZoomScale(zoomLevel);
            adjustmentShown = false;
            nearEnd = false;
            ready = false;
            // Cleared so the next show takes a fresh originalScenes snapshot.
            hasChanges = false;

            hideAutoCutFragment();
        }
    }

    /**
     * The panel is hidden, so its hide handling runs, then removed from the child manager. Clearing the field makes playhead and
     * scene updates go to the timeline again.
     */
    public void hideAutoCutFragment() {

        // Nothing to do when no panel is recorded.
        if (autoCutFragment == null) return;

        // The menu container stops taking clicks once the panel leaves.
        mRoot.findViewById(R.id.ll_menu_fragment).setClickable(false);
        FragmentTransaction ft = childFragmentManager.beginTransaction();

        ft.setCustomAnimations(R.anim.editor_preview_slide_in,
                R.anim.editor_preview_slide_out);
        if (autoCutFragment != null) {
            // Hide and removal are separate transactions, both allowed after state saving, and the
            // field is cleared either way.
            ft.hide(autoCutFragment).commitAllowingStateLoss();
            childFragmentManager.beginTransaction().remove(autoCutFragment).commitAllowingStateLoss();
        }
        autoCutFragment = null;
    }

    /**
     * Forwards scene changes to a visible panel; otherwise the thumbnails highlight the new
     * current scene 200 ms later.
     */
    @Override
    public void switchScene() {
        if (thumbNailLineGroup == null || editor == null)
            return;

        Logger.e("################ switchScene:" + editor.getCurrentSceneIndex());

        if (autoCutFragment != null && !autoCutFragment.isHidden()) {
            autoCutFragment.switchScene();
        }

        if (autoCutFragment == null || (autoCutFragment != null && autoCutFragment.isHidden())) {
            thumbScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbNailLineGroup.setIndex(editor.getCurrentSceneIndex(), true);
                }
            }, 200);
        }
    }

    public void updateAddDelText(boolean isDel) {
        if (isDel) {
            addDelText.setText("- " + getResources().getString(R.string.index_btn_delete));
        } else {
            addDelText.setText("+ " + getResources().getString(R.string.index_btn_add));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before scheduleInitialLoad, which relies on the views it binds.
        initView();
        scheduleInitialLoad();
    }

    /**
     * The lambda loads the timeline only if the fragment is still visible; when it is hidden,
     * onHiddenChanged loads on the next show.
     */
    public final void scheduleInitialLoad() {
        h.h_2.k(200L).i(task -> {
            if (isHidden()) {
                return null;
            }
            loadTimeline(true);
            return null;
        }, h.h_2.j);
    }

    /**
     * Loads the timeline for the current scenes. A forced load with no pending changes refreshes
     * originalScenes, and force false keeps it. Then the confirm state is computed and the widths
     * are set, and a post positions the scroll and finally sets ready.
     */
    public final void loadTimeline(boolean force) {

        if (!hasChanges && force) {
            originalScenes.clear();
            originalScenes.addAll(editor.getEditorData().getOriginalScenes());
        }

        List<Scene> scenes = editor.getScenes();

        boolean hasCutPoint = false;
        // Stops at the first scene that has any match-cut point.
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.size() > i) {
                MediaObject mediaObject = scenes.get(i).getAllMedia().get(0);
                VideoOb videoOb = null;
                if (mediaObject.getTag() != null) {
                    videoOb = (VideoOb) mediaObject.getTag();
                } else {
                    videoOb = new VideoOb(mediaObject);
                }
                ArrayList<Integer> arrayList = videoOb.getMatchCutPoints();
                if (arrayList != null && arrayList.size() > 0) {
                    hasCutPoint = true;
                    break;
                }
            }

        }
        if (hasCutPoint) {
            $(R.id.ivSure).setEnabled(true);
        } else {
            // Without points, and with match cuts in the editor, confirm is enabled only when the
            // first scene's duration differs from the snapshot's. originalScenes must not be empty
            // here, because ArrayList.get(0) would throw.
            if (editor.getMatchCutCount() > 0) {

                if (originalScenes.get(0).getDuration() != scenes.get(0).getDuration()) {
                    $(R.id.ivSure).setEnabled(true);
                } else {
                    $(R.id.ivSure).setEnabled(false);
                }

            } else {
                $(R.id.ivSure).setEnabled(true);
            }
        }

        // Saved so hiding can put the zoom back.
        zoomLevel = Config.zoomScale;
        thumbNailLineGroup.setSceneList(editor.getScenes());
        setThumbWidth(TimeUtils.toInt(editor.getSeekTimeValue()));
        // Posted so it runs after the width changes requested above. It scrolls to the playhead,
        // refreshes the highlight and the label, then sets ready.
        thumbScrollView.post(new Runnable() {
            @Override
            public void run() {
                matchCutDataView.setMoveStatue(1);
                matchCutDataView.invalidate();
                Logger.e("######################## init:" + editor.getPlayPosition(false));
                thumbScrollView.appScrollTo(thumbScrollView.getScrollX(editor.getPlayPosition(false)), false);
                thumbNailLineGroup.onGetPosition(editor.getPlayPosition(false), false);
                updateAddDelText(matchCutDataView.checkSelectIndex(thumbScrollView.getScrollX(), editor.getCurrentSceneIndex()));
                thumbNailLineGroup.setIndex(editor.getCurrentSceneIndex(), true);
                ready = true;
            }
        });
    }

    /**
     * Reports "video_match_add" once when any scene has a point, then notifies the editor in every
     * case.
     */
    public final void finishMatchCut() {
        for (int i = 0; i < editor.getSceneList().size(); i++) {
            MediaObject mediaObject = ((Scene) editor.getSceneList().get(i)).getAllMedia().get(0);
            VideoOb videoOb = null;
            if (mediaObject.getTag() != null) {
                videoOb = (VideoOb) mediaObject.getTag();
            } else {
                videoOb = new VideoOb(mediaObject);
            }
            ArrayList<Integer> arrayList = videoOb.getMatchCutPoints();
            if (arrayList != null && arrayList.size() > 0) {
                AgentEvent.report("video_match_add");
                break;
            }
        }
        editor.notifyChanged(false, false);
    }

    /**
     * Sizes the timeline views for the current zoom. w is the full duration in pixels, and each
     * row gets the screen width plus w; the thumbnail group and data view get the screen width
     * plus the width of progress. Example: converted duration 10, zoomScale 2 and pixelFactor 50
     * give w = 250.
     */
    public final void setThumbWidth(int progress) {
        if (thumbScrollView == null)
            return;
        Logger.e("setThumbWidth: time " + progress);

        final int WIDTH = CoreUtils.getMetrics().widthPixels;

        int wi = (int) Math.ceil(TimeUtils.toFloat(progress) / Config.zoomScale * Config.pixelFactor) + WIDTH;

        // The only assignment of totalDuration after its initial 0.
        totalDuration = editor.getDuration();
        int w = (int) Math.ceil(TimeUtils.toFloat(editor.getDuration()) / Config.zoomScale * Config.pixelFactor);

        int maxWidth = WIDTH + w;

        thumbScrollView.setDuration(editor.getDuration());
        thumbScrollView.setLineWidth(w);

        FrameLayout.LayoutParams parm = (FrameLayout.LayoutParams) timelineContainer.getLayoutParams();
        parm.width = maxWidth;
        timelineContainer.setLayoutParams(parm);

        LinearLayout.LayoutParams parm2 = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        parm2.width = maxWidth;
        timelineView.setLayoutParams(parm2);

        LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) thumbNailLineGroup.getLayoutParams();
        groupParams.width = wi;
        thumbNailLineGroup.setLayoutParams(groupParams);

        LinearLayout.LayoutParams parm3 = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        parm3.width = maxWidth;
        audioView.setLayoutParams(parm3);

        matchCutDataView.setWidth(wi);
    }

    /**
     * Contract between this fragment and the panel: getScenes returns the aligned list and
     * getDuration3 the timeline duration. onRefreshRequested closes the panel and restores the
     * playhead. onAdjustStarted applies the aligned scenes and reloads the timeline.
     */
    public interface MatchCutCallback {

        ArrayList<Scene> getScenes();

        int getDuration3();

        void onRefreshRequested(boolean isRestore);

        void onAdjustStarted();
    }
}
