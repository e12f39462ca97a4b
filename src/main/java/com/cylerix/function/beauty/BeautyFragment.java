/*
 * Lets the user tune three beauty values (buffering, lighting, red) of one media object with a
 * single seek bar, where `mode` picks the value the bar edits. The target is the separately
 * supplied `mediaObject` if set, otherwise the first media object of the current scene. Binding a
 * media object through `bindBeautyObject` stores a pre-edit snapshot in a per-scene holder inside
 * `sceneStates`. The first drag since the panel was shown records one timeline step and sets
 * `touching`. Cancel or back then restores every snapshot, while confirm reports usage and only
 * hides the panel.
 */
package com.cylerix.function.beauty;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.BeautyObject;
import com.cylerix.view.ExtFilterSeekBar;

import java.util.HashMap;
import java.util.Set;

import app.shader.beauty.BeautyObjectHolder;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;

/**
 * 美颜
 */
public class BeautyFragment extends BaseFragment implements Toggleable {

    /**
     * Takes no arguments; the target media and scene are supplied later through `onAttach`,
     * `updateMediaObject` and `switchScene`.
     */
    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    /**
     * 1 edits buffering, 2 lighting, 3 red; 4 (detail) maps to no value, so slider moves in that
     * mode change nothing but still trigger `updateBeauty`.
     */
    public int mode = 1;

    /**
     * Set by the first drag after the panel is shown and cleared in `onHiddenChanged`; it limits
     * step recording to one per session and decides whether back restores snapshots.
     */
    public boolean touching = false;

    public ExtFilterSeekBar seekBar;

    public EditorView host;

    /**
     * When non-null this takes precedence over `scene` in `resolveMedia`.
     */
    public MediaObject mediaObject;

    public Scene scene;

    /**
     * Holder for the scene currently being edited, chosen by `selectSceneState`; its
     * `beautyObject` is the snapshot that back restores.
     */
    public BeautyObjectHolder beautyState;

    /**
     * Keyed by scene, or by the null key for a standalone `mediaObject`; a null snapshot means the
     * media had no beauty object before editing.
     */
    public HashMap<Scene, BeautyObjectHolder> sceneStates = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context is not an `EditorView`.
        host = (EditorView) context;

    }

    @Override
    public int onBackPressed() {
        if (host != null) {

            // Nothing was changed unless a drag started, so snapshots are only restored in that
            // case.
            if (touching) {
                Set<Scene> keys = sceneStates.keySet();
                for (Scene sc : keys) {

                    host.getTimeline().refreshTimeline();


                    BeautyObjectHolder state = sceneStates.get(sc);

                    // Writes the field, so after the loop `scene` is the last key iterated.
                    scene = sc;

                    if (scene != null) {
                        // The current beauty is unlinked first; if the snapshot is null the media
                        // stays without beauty, undoing a newly created object.
                        host.getEditorVideo().unlinkBeauty(scene.firstMediaObject());

                        if (state.beautyObject != null) {
                            scene.firstMediaObject().setBeautyObject(state.beautyObject);
                            host.getEditorVideo().updateBeauty(scene.firstMediaObject());
                        }
                    } else {


                        // The null key belongs to the standalone media, which `resolveMedia`
                        // returns while `scene` is null and `mediaObject` is set.
                        host.getEditorVideo().unlinkBeauty(resolveMedia());

                        if (state.beautyObject != null) {
                            resolveMedia().setBeautyObject(state.beautyObject);
                            host.getEditorVideo().updateBeauty(resolveMedia());
                        }
                    }


                }

            }
            // The panel hides whether or not anything was restored.
            host.setVisibleState(false, false);
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_beauty, container, false);
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel reappears, old snapshots are dropped so restores cover only this
        // session; `mode` is kept, so the slider shows the last chosen value.
        if (!hidden) {

            AgentEvent.report("beauty");


            touching = false;
            sceneStates.clear();
            beautyState = null;
            // Outside edit mode 5 the current scene's first media object is bound; in mode 5 the
            // separately supplied `mediaObject` is bound.
            if (host.getTimeline().getEditMode() != 5) {
                scene = host.getCurrentScene();
                applyBeautyProgress(scene.firstMediaObject());
            } else {
                applyBeautyProgress(mediaObject);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Confirm keeps the edits; cancel goes through `onBackPressed` and reverts them.
        $(R.id.ivSure).setOnClickListener(this::onSureClick);
        $(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.vip_txt_vip2);
        initView();
        AgentEvent.report("beauty");
    }

    private void onSureClick(View v) {
        reportAndClose();
    }

    private void onCancelClick(View v) {
        onBackPressed();
    }

    /**
     * Must run after the root view is inflated, since it looks up the slider and buttons and then
     * binds the current media, taking its snapshot.
     */
    public final void initView() {
        seekBar = (ExtFilterSeekBar) $(R.id.sb_degree);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write to the model; the `setProgress` calls made on mode
                // switches don't feed back into it.
                if (fromUser) {
                    if (mode == 1) {
                        currentBeautyObject().setBuffering(progress);
                    } else if (mode == 2) {
                        currentBeautyObject().setLighting(progress);
                    } else if (mode == 3) {
                        currentBeautyObject().setRed(progress);
                    }

                    // Pushes the change to the video after every step so the preview follows the
                    // drag.
                    host.getEditorVideo().updateBeauty(resolveMedia());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Later drags in the same session record nothing, so one undo step covers the
                // whole session; in edit mode 5 a step is recorded only when a media object is
                // set.
                if (!touching) {
                    touching = true;
                    if (host.getTimeline().getEditMode() == 5) {
                        if (mediaObject != null) {
                            host.getTimeline().recordStep(getString(R.string.vip_txt_vip2), 5);
                        }
                    } else {
                        host.getTimeline().recordStep(getString(R.string.vip_txt_vip2), 1);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        $(R.id.btn_beauty).setOnClickListener(this::onBeautyClick);
        $(R.id.btn_whitening).setOnClickListener(this::onWhiteningClick);
        $(R.id.btn_ruddy).setOnClickListener(this::onRuddyClick);
        $(R.id.btn_detail).setOnClickListener(this::onDetailClick);
        // Matches the beauty radio button checked below, so the slider and selection agree.
        mode = 1;

        RadioButton btnBeauty = (RadioButton) $(R.id.btn_beauty);
        btnBeauty.post(() -> btnBeauty.setChecked(true));
        //restore data
        seekBar.post(this::restoreProgress);
        if (host.getTimeline().getEditMode() == 5) {
            applyBeautyProgress(mediaObject);
        } else {
            scene = host.getCurrentScene();
            applyBeautyProgress(scene.firstMediaObject());

        }

    }

    /**
     * If the media has no beauty object yet, `bindBeautyObject` creates and attaches one and
     * records a null snapshot.
     */
    public final BeautyObject currentBeautyObject() {
        BeautyObject bs = resolveMedia().getBeautyObject();
        if (bs == null) {
            //从未创建过 创建即可
            bs = bindBeautyObject(resolveMedia());
        }
        return bs;
    }

    /**
     * Requires `scene` to be set whenever `mediaObject` is null.
     */
    public final MediaObject resolveMedia() {

        if (mediaObject != null) {
            return mediaObject;
        }

        return scene.firstMediaObject();
    }


    /**
     * Guarantees the media carries a beauty object and stores the pre-edit state: a copy of the
     * existing object, or null when one had to be created. Each call overwrites the holder's
     * snapshot with the state at that moment.
     */
    @NonNull
    public final BeautyObject bindBeautyObject(MediaObject media) {

        //针对场景修改
        BeautyObject beautyObject = media.getBeautyObject();


        BeautyObject copy = null;

        if (beautyObject == null) {
            beautyObject = new BeautyObject();
            media.setBeautyObject(beautyObject);
        } else {
            copy = beautyObject.copy();
        }

        {
            selectSceneState();
            beautyState.beautyObject = copy;
        }

        return beautyObject;
    }

    /**
     * With no scene and a standalone media object, the null key is used and an existing
     * `beautyState` is kept; otherwise the holder is looked up or created under the current scene.
     */
    public final void selectSceneState() {

        if (scene == null && mediaObject != null) {
            if (beautyState == null) {
                beautyState = new BeautyObjectHolder();
                sceneStates.put(null, beautyState);
            }
        } else {
            beautyState = sceneStates.get(scene);
            if (beautyState == null) {
                beautyState = new BeautyObjectHolder();
                sceneStates.put(scene, beautyState);
            }
        }
    }

    private void restoreProgress() {
        seekBar.setProgress(currentBeautyObject().getBuffering());
    }


    private void onBeautyClick(View v) {
        mode = 1;
        seekBar.setProgress(currentBeautyObject().getBuffering());
    }

    private void onWhiteningClick(View v) {
        mode = 2;
        seekBar.setProgress(currentBeautyObject().getLighting());
    }

    private void onRuddyClick(View v) {
        mode = 3;
        seekBar.setProgress(currentBeautyObject().getRed());
    }

    /**
     * Mode 4 leaves the slider position untouched.
     */
    private void onDetailClick(View v) {
        mode = 4;
    }

    /**
     * 绑定模型并刷新进度条
     */
    public final void applyBeautyProgress(MediaObject media) {
        // A null media (e.g. mode 5 before `updateMediaObject`) leaves slider and snapshots
        // unchanged.
        if (media == null) {
            return;
        }
        BeautyObject bs = bindBeautyObject(media);

        // Mode 4 binds the media but leaves the slider where it is.
        if (mode == 1) {
            seekBar.setProgress(bs.getBuffering());
        } else if (mode == 2) {
            seekBar.setProgress(bs.getLighting());
        } else if (mode == 3) {
            seekBar.setProgress(bs.getRed());
        }
    }

    @Override
    public boolean isEnabled() {
        // Closing is a side effect of this query; it always answers true.
        reportAndClose();

        return true;
    }

    public final void reportAndClose() {

        String.valueOf(Float.NaN);

        // `currentBeautyObject` attaches a beauty object if none exists; usage is reported only
        // for a non-empty one.
        if (currentBeautyObject() != null && !currentBeautyObject().isEmpty()) {
            AgentEvent.report("beauty_use");

            AgentEvent.report("trim_use", true);
        }

        host.setVisibleState(false, false);

    }


    /**
     * Before the view exists only the field is stored, and `initView` binds it later.
     */
    public void updateMediaObject(MediaObject mediaObject) {

        this.mediaObject = mediaObject;
        if (null != seekBar) {
            applyBeautyProgress(mediaObject);
        }
    }


    /**
     * `mediaObject` is not cleared, so `resolveMedia` still prefers it when set.
     */
    @Override
    public void switchScene() {
        this.scene = null;
        if (host != null) {
            if (null != seekBar) {
                scene = host.getCurrentScene();
                applyBeautyProgress(scene.firstMediaObject());
            }
        }
    }


}
