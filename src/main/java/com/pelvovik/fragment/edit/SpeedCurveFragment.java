/*
 * Lists preset speed curves in a horizontal list and stores the chosen curve on a clip's VideoOb
 * tag, either for one clip (a timeline scene or a collage track) or for every scene at once. The
 * host activity, cast to EditorView in onAttach, supplies scenes, track ranges, seeking and
 * control refreshes. The CurveCallback supplies stored media for restoring curve points, and it is
 * told before each apply and when the sub panel opens. Tapping a new curve applies it; tapping the
 * already selected curve (other than the first) pauses, seeks and slides in a
 * SpeedCurveSubFragment, whose curve changes return through subListener into applyCurve. The
 * collageInfo, media and scene fields are shared by every path: onBackPressed clears them, and
 * switchScene, refreshMedia, bindMedia or setCollageInfo fill them again; setFragmentManager must
 * be called before the sub panel is shown.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.adapter.SpeedCurveAdapter;
import com.cylerix.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.models.media.Scene;
import com.alvaza.models.SpeedCurvePoint;

import app.editor.log.UiLogger;
import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.editor.host.PositionListener;
import app.media.EditorUtils;
import lib.edit.data.CurveDataManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SpeedCurveFragment extends BaseFragment implements PositionListener {

    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    /**
     * Pattern with at least one integer digit and exactly one decimal, e.g. 12.34 formats as
     * "12.3" and 0.5 as "0.5".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    public EditorView editor;
    public View maskView;

    public RecyclerView curveList;
    public SpeedCurveAdapter curveAdapter;
    public final ArrayList<CurveInfo> curves = new ArrayList<>();

    public Drawable addIcon;
    public Drawable deleteIcon;
    /**
     * Stays -1 until the adapter reports a tap, then holds that position in curves.
     */
    public int selectedIndex = -1;

    public MediaObject media;
    public Scene scene;
    public CollageInfo collageInfo;

    public Handler handler;

    /**
     * When true, applyCurve writes the curve to the first media of every scene except a trailing
     * ending; it is reset to false on back and whenever the panel becomes visible.
     */
    public boolean applyToAllScenes = false;

    public SpeedCurveSubFragment subFragment;
    public LinearLayout subContainer;
    public FragmentManager fragmentManager;

    /**
     * Curve currently selected or being edited; the item listener compares it by id and the
     * handler passes it to the sub panel.
     */
    public CurveInfo curveInfo;

    public CurveCallback curveCallback;



    /**
     * Registered on the sub fragment when showSubPanel first creates it; each change replaces the
     * matching preset entry and is applied with changed set to true, with 'need' deciding whether
     * playback seeks.
     */
    public SpeedCurveSubFragment.CurveCallback subListener = new SpeedCurveSubFragment.CurveCallback() {

        @Override
        public void notifyCurveChanged(boolean need, CurveInfo curve) {
            curveInfo = curve;
            updateCurveInList(curveInfo);
            applyCurve(true, curveInfo, need, true);
        }

        @Override
        public int[] getTrimRange() {
            return getCurveRange();
        }

    };

    /**
     * A bound collage wins, its float start and end truncated (1500.7 to 4000.2 gives {1500,
     * 4000}); otherwise the bound scene is found by identity in the scene list, and
     * editor.getTrackIndexes() is the fallback when nothing matches.
     */
    public int[] getCurveRange() {
        if (collageInfo != null) {
            return new int[]{
                    (int) collageInfo.getStart(), (int) collageInfo.getEnd()};
        } else if (scene !=null&& editor.getSceneList()!=null&&!editor.getSceneList().isEmpty()) {
            for (int i = 0; i < editor.getSceneList().size(); i++) {
                if (scene == editor.getSceneList().get(i)) {
                    return editor.getTrackIndexes(i);
                }
            }
        }
        return editor.getTrackIndexes();
    }


    /**
     * With a scene, its first media replaces the argument (the scene must have at least one
     * media); the stored curve is re-applied without seeking or marking changed only when the
     * media argument itself is non-null and tagged with a VideoOb.
     */
    public void bindMedia(Scene scene, MediaObject media) {
        this.scene = scene;
        if (scene != null) {
            this.media = scene.getAllMedia().get(0);
        } else {
            this.media = media;
        }
        if (media != null) {
            Object tag = media.getTag();
            if (tag instanceof VideoOb) {
                CurveInfo curve = ((VideoOb) tag).getCurveInfo();
                applyCurve(true, curve, false, false);

            }
        }
    }

    /**
     * Returns -1 while no sub panel has been created.
     */
    public int getSubFragmentIndex() {
        return subFragment != null ? subFragment.consumePlayPosition() : -1;
    }

    /**
     * A stored curve with id 0 counts as no curve, matching the id that updateCurveSelection
     * selects by default.
     */
    public boolean hasCurve() {
        if (media != null) {
            Object tag = media.getTag();
            if (tag instanceof VideoOb) {
                CurveInfo curve = ((VideoOb) tag).getCurveInfo();
                if (curve != null && curve.getId() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void reportUsage() {
        AgentEvent.report("trim_use", true);
        AgentEvent.report("curve_use");
    }

    public void setCallback(CurveCallback callback) {
        this.curveCallback = callback;
    }

    public void setCollageInfo(CollageInfo pipTrackInfo) {
        // Clears the previous scene, media and all-scenes flag and reloads the presets first, so a
        // null argument leaves the panel unbound.
        onBackPressed();
        if (pipTrackInfo != null) {
            this.collageInfo = pipTrackInfo;
            this.media = pipTrackInfo.getMediaObject();
        }
    }

    /**
     * Re-applies the curve backed up by the sub panel, without seeking and without refreshing the
     * scene media.
     */
    public void applyFromSubFragment() {
        if (subFragment != null) {
            curveInfo = subFragment.getCurveBackup();
            applyCurve(true, curveInfo, false, false);
        }
    }

    public void hideSubPanel() {
        // The container is hidden at once; the fragment is hidden only when both it and the
        // manager exist.
        subContainer.setVisibility(View.GONE);
        if (this.subFragment != null && fragmentManager != null) {
            fragmentManager.beginTransaction().hide(subFragment).commit();
        }
    }

    /**
     * Picks the media to edit from the current edit mode and refreshes the curve selection.
     */
    public void refreshMedia() {
        if (editor != null) {
            // Mode 1 takes the current scene and its first media; modes 5 and 20 take the bound
            // collage's media; any other mode keeps whatever media is already bound.
            if (editor.getTimeline().getEditMode() == 1) {
                scene = editor.getCurrentScene();
                media = scene.getAllMedia().get(0);
            } else if (editor.getTimeline().getEditMode() == 5
                    || editor.getTimeline().getEditMode() == 20) {
                if (collageInfo != null) {
                    media = collageInfo.getMediaObject();
                }
            }
            if (curveAdapter != null && media != null) {
                // Image media get the mask over the list and keep their selection; other media
                // have their curve reselected.
                if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                    updateCurveSelection();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView, or this cast throws; the registration is
        // undone in onDestroy.
        this.editor = (EditorView) context;
        editor.registerPositionListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending MSG_INIT_SUB_PANEL so it cannot reach the sub fragment after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
        editor.unregisterPositionListener(this);
    }

    @Override
    public int onBackPressed() {
        // Unbinds everything and reloads the presets, discarding points restored into curves; -1
        // is always returned.
        collageInfo = null;
        media = null;
        scene = null;
        applyToAllScenes = false;
        initData();
        return -1;
    }

    /**
     * Must run after mRoot is inflated and before setupCurveList, which uses curveList.
     */
    public final void initView() {
        maskView = $(R.id.mask);
        curveList = (RecyclerView) $(R.id.rv_curve);
        subContainer = (LinearLayout) $(R.id.llSpeedSub);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloading here replaces edited entries in curves with the manager's presets before
            // the selection is rebuilt from the collage or through switchScene.
            applyToAllScenes = false;
            initData();
            if (collageInfo != null) {
                updateCurveSelection();
            } else {
                switchScene();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle savedInstanceState) {
        mRoot = layoutInflater.inflate(R.layout.fragment_edit_speed_curve, viewGroup, false);
        // Order matters: views first, then list and adapter, then handler, then data, because
        // initData only reaches the adapter once it exists and updateCurveSelection scrolls
        // curveList.
        initView();
        setupCurveList();
        initHandler();
        initData();
        if (collageInfo != null) {
            updateCurveSelection();
        } else {
            switchScene();
        }
        return mRoot;
    }

    public final void setupCurveList() {
        // Bounds come from each drawable's minimum size, since a drawable without bounds draws
        // nothing.
        addIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (addIcon != null) {
            addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());
        }
        deleteIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (deleteIcon != null) {
            deleteIcon.setBounds(0, 0, deleteIcon.getMinimumWidth(), deleteIcon.getMinimumHeight());
        }
        curveList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        curveList.setItemAnimator(new DefaultItemAnimator());
        curveAdapter = new SpeedCurveAdapter(getContext());
        curveAdapter.setSelectable(true);
        curveAdapter.setListener(new ItemListener<CurveInfo>() {
            @Override
            public void onItemChanged(int position, CurveInfo curve) {
                selectedIndex = position;
                CurveInfo cur = curves.get(selectedIndex);
                // A tap on a curve with another id, or when none is selected, applies it with a
                // seek; position 1 is additionally reported as the custom curve.
                if (curveInfo == null || cur.getId() != curveInfo.getId()) {
                    if (position == 1) {
                        AgentEvent.report("curve_custom");
                    }
                    curveInfo = cur;
                    applyCurve(true, curveInfo, true, true);
                } else if (position != 0) {
                    // Clicking the already selected curve opens the sub panel for editing it
                    editor.onVideoPause();
                    if (collageInfo != null) {
                        editor.onSeekTo((int) collageInfo.getStart(), true);
                    } else if (media != null) {
                        // Seeks 50 past the current scene's start, e.g. range start 3000 gives
                        // 3050.
                        int pos = editor.getCurrentSceneRange()[0] + 50;
                        UiLogger.logDebug(TAG,"onItemClick:" + pos);
                        editor.onSeekTo(pos, true);
                    }

                    showSubPanel(cur.getName());
                    // FragmentTransaction.commit is asynchronous, so the 200 delay lets a newly
                    // added sub fragment attach before the handler hands it media and curve.
                    handler.sendEmptyMessageDelayed(MSG_INIT_SUB_PANEL, 200);
                }
            }

            @Override
            public void onItemAdded(CurveInfo item) {
            }

            @Override
            public void onItemSelected(int trackSelectIndex) {
            }

            @Override
            public boolean isItemValid(int currentIndex) {
                // Always false, whatever the index.
                return false;
            }
        });
        curveList.setAdapter(curveAdapter);
    }

    @Override
    public void switchScene() {
        // Does nothing while a collage or media is bound, so only an unbound panel in edit mode 1
        // picks up the current scene; without an adapter, scene stays null.
        if (collageInfo != null || media != null) {
            return;
        }
        if (editor != null && editor.getTimeline().getEditMode() == 1) {
            collageInfo = null;
            media = null;
            scene = null;
            if (curveAdapter != null) {
                scene = editor.getCurrentScene();
                media = scene.getAllMedia().get(0);
                if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                    updateCurveSelection();
                }
            }
        }
    }

    /**
     * Message code the handler reacts to; any other code is ignored.
     */
    private static final int MSG_INIT_SUB_PANEL = 21;

    public final void initHandler() {
        // Handler(Callback) binds to the looper of the creating thread, which is the main thread
        // when this is called from onCreateView.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_INIT_SUB_PANEL:
                        // Feeds the sub panel the currently bound media and curve and hides its
                        // edit controls; subFragment must exist by now, which showSubPanel ensures
                        // before posting.
                        subFragment.setMediaObject(media);
                        subFragment.setCurveInfo(curveInfo);
                        subFragment.setEditVisible(false);
                        break;
                }
                return false;
            }
        });
    }

    public boolean isSubPanelVisible() {
        // Checks the fragment's hidden state, whereas isPanelVisible checks the container view.
        return subFragment != null && !subFragment.isHidden();
    }

    public boolean isPanelVisible() {
        if (subContainer == null) {
            return false;
        }
        return subContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Looks up the stored media matching the current binding, the collage media or the scene's
     * entry found by identity, and copies its curve's points into the preset list.
     */
    public final void restoreCurvePoints() {
        new ArrayList<CurveInfo>();
        if (curveCallback == null) {
            return;
        }
        MediaObject mediaObject = null;
        if (collageInfo != null) {
            mediaObject = curveCallback.getCollageMediaObject();
        } else if (scene != null) {
            ConcurrentHashMap<Scene, MediaObject> sceneMap = curveCallback.getSceneMediaMap();
            if (sceneMap != null && sceneMap.size() > 0) {
                for (Scene key : sceneMap.keySet()) {
                    if (scene == key) {
                        mediaObject = sceneMap.get(key);
                        break;
                    }
                }
            }
        }
        if (mediaObject != null) {
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                CurveInfo curve = ((VideoOb) tag).getCurveInfo();
                if (curve != null) {
                    // Points are restored only when the stored curve actually has speed points. An
                    // empty or null list leaves the presets untouched. (The program's MediaObject keeps
                    // no points; the curve on its VideoOb does.)
                    List<SpeedCurvePoint> points = curve.getSpeedPoint();
                    if (points != null && !points.isEmpty()) {
                        // Reloading first means only the entry matching the stored curve's id
                        // carries restored points.
                        initData();
                        curve.setSpeedPoint(points);
                        updateCurveInList(curve);
                    }
                }
            }
        }

    }

    /**
     * Rebuilds curves from the manager's list; the elements are shared, but set calls on curves
     * replace entries in this list only. An empty manager list leaves the adapter's previous
     * items.
     */
    public final void initData() {
        curves.clear();
        curves.addAll(CurveDataManager.getInstance().getCurveList());
        if (curveAdapter != null) {
            if (!curves.isEmpty()) {
                curveAdapter.setCurves(curves, 0);
            }
        }
    }

    public final void updateCurveSelection() {
        // Cleared first, so media without a VideoOb or stored curve leaves no selected curve.
        curveInfo = null;
        if (media == null) {
            return;
        }
        Object tag = media.getTag();
        if (tag instanceof VideoOb) {
            curveInfo = ((VideoOb) tag).getCurveInfo();
            if (curveInfo != null) {
                if (curveAdapter != null) {
                    // Points are restored before selecting, so the selected entry already holds
                    // the stored curve.
                    restoreCurvePoints();
                    curveAdapter.selectById(curveInfo.getId());
                    curveList.scrollToPosition(curveAdapter.getSelectedPosition());
                }
                return;
            }
        }
        // Without a stored curve, the entry with id 0 is selected.
        curveAdapter.selectById(0);
        curveList.scrollToPosition(curveAdapter.getSelectedPosition());
    }

    public void updateCurveInList(CurveInfo curve) {
        // Curves with id 0 or below never replace a preset; only the first entry with a matching
        // id is replaced.
        if (curve == null || curve.getId() <= 0) {
            return;
        }
        for (int i = 0; i < curves.size(); i++) {
            if (curves.get(i).getId() == curve.getId()) {
                curves.set(i, curve);
                break;
            }
        }
        if (curveAdapter != null) {
            curveAdapter.updateCurve(curve);
        }
    }

    public void setApplyToAllScenes(boolean checked) {
        this.applyToAllScenes = checked;
    }


    /**
     * needRefresh goes to setControls, need decides whether playback seeks to the range start, and
     * changed decides whether the scene's media is pushed to the player again.
     */
    public void applyCurve(boolean needRefresh, CurveInfo curve, boolean need, boolean changed) {

        if (curveCallback != null) {
            // Called on every apply, before any media is touched.
            curveCallback.onBeforeApply();
        }
        if (applyToAllScenes) {
            List<Scene> sceneList = editor.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                Scene s = sceneList.get(i);
                // When the editor has an ending, the last scene is taken to be it and skipped.
                if (editor.getEnding() != null && i == sceneList.size() - 1) {
                    continue;
                }
                MediaObject m = s.getAllMedia().get(0);
                if (m != null) {
                    //先将速率还原到1
                    // The program's MediaObject and engine take one speed a clip, so the curve's points stay
                    // on the clip's VideoOb below and do not reach playback.
                    m.setSpeed(1f);
                    Object tag = m.getTag();
                    //保存速率
                    if (tag instanceof VideoOb) {
                        ((VideoOb) tag).setCurveInfo(curve);
                    } else {
                        // Clips without a VideoOb get one built from their trim start and end,
                        // with 1 for image media and 0 otherwise.
                        VideoOb videoOb = new VideoOb(m.getTrimStart(), m.getTrimEnd(),
                                m.getTrimStart(), m.getTrimEnd(), m.getTrimStart(), m.getTrimEnd(), m.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 1);
                        videoOb.setCurveInfo(curve);
                        m.setTag(videoOb);
                    }
                    //是否跳转
                    editor.setControls(needRefresh, false, false);
                }
            }
        } else {
            if (media != null && editor != null) {
                // The copy keeps the trim end and duration as they were before this apply, for the
                // seek and animation checks below.
                MediaObject mOld = media.copy();
                float duration = 0;
                int position = 0;
                // Only scene media record these; position is the end of the current scene range.
                if (scene != null) {
                    duration = mOld.getTrimEnd();
                    position = editor.getCurrentSceneRange()[1];
                }

                // The speed is reset to 1 first, as in the all-scenes path, so the curve or null
                // speed is always applied from a constant rate.
                // The program's MediaObject and engine take one speed a clip, so the curve's points stay
                // on the clip's VideoOb below and do not reach playback.
                media.setSpeed(1f);
                Object tag = media.getTag();
                if (tag instanceof VideoOb) {
                    ((VideoOb) tag).setCurveInfo(curve);
                } else {
                    VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(),
                    media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 1);
                    videoOb.setCurveInfo(curve);
                    media.setTag(videoOb);
                }
                if (scene != null) {
                    // If the trim end shrank, e.g. 8000 before and 6000 after with a range end of
                    // 12000, playback seeks to 11950.
                    if(duration!=0&&duration>media.getTrimEnd()){
                        if (position != 0) {
                            position -= 50;
                            editor.onSeekTo(position, false);
                        }
                    }
                    if (changed) {
                        editor.getEditorVideo().updateSceneMedia(scene);
                    }
                    float oldDu = mOld.getDuration();
                    float newDu = media.getDuration();
                    //处理动画点
                    List<AnimationGroup> animationGroups = media.getAnimGroups();
                    List<AnimationObject> animationObjects = null;
                    if (animationGroups != null && animationGroups.size() > 0) {
                        animationObjects = animationGroups.get(0).getAnimationObjects();
                    }
                    if (animationObjects != null && animationObjects.size() > 0) {
                        // Only the first animation group is rescaled: points at the old end move
                        // to the new end, others scale by newDu/oldDu, e.g. old 10, new 5, a point
                        // at 4 moves to 2.
                        for (AnimationObject animationObject : animationObjects) {
                            if (animationObject.getAtTime() == oldDu) {
                                animationObject.setAtTime(newDu);
                            } else {
                                animationObject.setAtTime(animationObject.getAtTime() * media.getDuration() / oldDu);
                            }
                        }
                    }
                    int[] seekTo = null;
                    if (need) {
                        seekTo = editor.getTrackIndexes();
                        // The loop has no break, so the last scene matching by identity supplies
                        // the range; no match keeps editor.getTrackIndexes().
                        if (scene != null && editor.getSceneList() != null && !editor.getSceneList().isEmpty()) {
                            for (int i = 0; i < editor.getSceneList().size(); i++) {
                                if (scene == editor.getSceneList().get(i)) {
                                    seekTo = editor.getTrackIndexes(i);
                                }
                            }
                        }
                        editor.setControls(needRefresh, false, false);
                        editor.onSeekTo(seekTo[0], false);
                    } else {
                        editor.setControls(needRefresh, false, false);
                    }

                } else if (collageInfo != null) {
                    // The collage path passes the media speed and the total duration converted to
                    // seconds, and calls setControls with true as the second argument instead of
                    // false.
                    collageInfo.updateSpeed(media.getSpeed(), EditorUtils.millisToSeconds(editor.getDuration()));
                    int[] seekTo = null;
                    if (need) {
                        seekTo = new int[] {(int) collageInfo.getStart(),(int) collageInfo.getEnd()};
                        editor.setControls(needRefresh, true, false);
                        editor.onSeekTo(seekTo[0], false);
                    } else {
                        editor.setControls(needRefresh, true, false);
                    }
                }
            }
        }


    }


    @Override
    public boolean onGetPosition(int position, boolean isPlaying) {
        // Position updates are never consumed here.
        return false;
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Requires setFragmentManager to have been called. The first call adds the sub fragment into
     * llSpeedSub and registers subListener; later calls only show it. Either way the callback then
     * receives the curve's name.
     */
    public void showSubPanel(String curveName) {
        subContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.editor_preview_slide_in, R.anim.editor_preview_slide_out);
        if (subFragment == null) {
            subFragment = SpeedCurveSubFragment.newInstance();
            ft.add(R.id.llSpeedSub, subFragment).show(subFragment).commit();
            subFragment.setCurveCallback(subListener);
        } else {
            ft.show(subFragment).commit();

        }
        if (curveCallback != null) {
            curveCallback.onSubPanelShown(curveName);
        }
    }

    public void setFragmentManager(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    /**
     * Supplied by the host: both getters are read only by restoreCurvePoints, onBeforeApply opens
     * every applyCurve, and onSubPanelShown follows each showSubPanel.
     */
    public interface CurveCallback {

        MediaObject getCollageMediaObject();

        ConcurrentHashMap<Scene, MediaObject> getSceneMediaMap();

        void onBeforeApply();

        void onSubPanelShown(String name);

    }
}
