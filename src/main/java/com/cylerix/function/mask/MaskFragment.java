/*
 * Lets the user pick, shape and feather a mask for one selected media object, or for the first
 * media object of the current scene when none is selected. Creating the view binds the buttons,
 * then loadMask reads the target's mask into currentMask and builds a MaskMediaView overlay, and
 * startEdit snapshots every affected mask into originalMasks. Gestures on the overlay and the seek
 * bar write into shared geometry fields, and applyMask copies them into currentMask and asks the
 * host's video editor to update the target. Leaving through onBackPressed either restores the
 * snapshot on cancel or checks the result on confirm, and then exitEdit tears the overlay down.
 */
package com.cylerix.function.mask;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.MaskObject;
import com.cylerix.function.mask.adapter.MaskAdapter;
import com.cylerix.function.mask.model.MaskBean;
import com.cylerix.function.mask.model.MaskManager;
import com.cylerix.view.MaskMediaView;
import com.cylerix.view.dialog.SeekBarDialog;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.editor.host.PositionListener;
import app.editor.host.Toggleable;
import app.media.EditorUtils;
import app.editor.log.UiLogger;

/**
 * 蒙版
 */
public class MaskFragment extends BaseFragment implements PositionListener, Toggleable {

    /**
     * Mask type list; its selected position is also passed to the overlay as its mode.
     */
    private MaskAdapter adapter;
    private RecyclerView typeList;

    private TextView inverseButton;
    private TextView resetButton;

    /**
     * Non-null only while the feather dialog is open; its dismiss listener sets it back to null so
     * the next request builds a new one.
     */
    private SeekBarDialog seekDialog;

    private MaskMediaView maskView;

    /**
     * Set from outside through setMediaObject; when null the fragment works in scene mode on
     * sceneMedia instead.
     */
    private MediaObject selectedMedia;
    private MediaObject sceneMedia;
    /**
     * Mask being edited; applyMask writes into this object in place, and choosing a new type
     * replaces it.
     */
    private MaskObject currentMask;

    /**
     * Snapshot taken by backupMasks: one entry for the selected media, or one per non-null scene
     * in list order, where null means no mask.
     */
    private List<MaskObject> originalMasks = new ArrayList<>();

    private EditorView editorHost;

    /**
     * Geometry last reported by the overlay's onRectChange; applyMask copies all of it into
     * currentMask, so these start values are used if the overlay has not reported yet.
     */
    private PointF position = new PointF(0F, 0F);
    private float angle;
    private float widthRatio = 0f;
    private float heightRatio = 0f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Feather amount in tenths taken from the seek bar, e.g. progress 57 becomes 0.5.
     */
    private float gradientPer = 0;
    private boolean inverted = false;
    /**
     * When false, the next markEdited records one timeline step and sets it true, so each edit
     * session records at most one step.
     */
    public boolean textShown = true;
    /**
     * Adapter position of the chosen type: -1 before any load, 0 for no mask; both disable the
     * inverse and reset buttons.
     */
    private int maskType = -1;
    /**
     * Selects which branch onBackPressed takes: false restores the snapshot, true only checks
     * whether anything changed.
     */
    private boolean confirmed = false;

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView; otherwise this cast throws
        // ClassCastException.
        editorHost = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        // Registers for playhead updates handled by onGetPosition; the matching unregister happens
        // in onDestroy.
        editorHost.registerPositionListener(this);
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.index_txt_mask);
        tvTitle.setTextSize(14);
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the flag so onBackPressed restores the saved masks.
                confirmed = false;
                onBackPressed();
            }
        });
        inverseButton = (TextView) $(R.id.tvInverse);
        inverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // applyMask returns at once when currentMask is null, so with no mask the toggle
                // only changes the field.
                inverted = !inverted;
                applyMask();
            }
        });
        resetButton = (TextView) $(R.id.tvReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears inversion only in the field; it reaches currentMask the next time
                // applyMask runs.
                inverted = false;
                maskView.setRectData(currentMask);
            }
        });
        // Must run after the buttons are bound, because loadMask calls updateButtons on them.
        init();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost.unregisterPositionListener(this);
    }

    @Override
    public int onBackPressed() {
        // Set when a non-null backup mask is reapplied; it defers the exit below.
        boolean needResetState = false;
        if (!confirmed) {
            UiLogger.logDebug(TAG, "onBackPressed:hasNoChanges:" + hasNoChanges());
            // Step kind 5 is used with a selected media and 1 in scene mode, matching markEdited.
            if (selectedMedia != null) {
                editorHost.getTimeline().showStep(getString(R.string.index_txt_mask), 5, true);
            } else {
                editorHost.getTimeline().showStep(getString(R.string.index_txt_mask), 1, true);
            }
            // Nothing differs from the snapshot, so the overlay is torn down without touching any
            // mask.
            if (hasNoChanges()) {
                exitEdit();
                return -1;
            }
            List<Scene> sourceScenes = editorHost.getSceneList();
            if (originalMasks != null && originalMasks.size() > 0) {
                for (int i = 0; i < originalMasks.size(); i++) {
                    // A null backup means the target had no mask, so any mask added during the
                    // session is unlinked from the video and cleared.
                    if (originalMasks.get(i) == null) {
                        if (selectedMedia != null) {
                            editorHost.getEditorVideo().unlinkMask(selectedMedia);
                            selectedMedia.setMask(null);
                        } else {
                            MediaObject scenes = sourceScenes.get(i).firstMediaObject();
                            if (scenes != null) {
                                editorHost.getEditorVideo().unlinkMask(scenes);
                                scenes.setMask(null);
                            }
                        }
                    } else {
                        if (selectedMedia != null) {
                            selectedMedia.setMask(originalMasks.get(i));
                            editorHost.getEditorVideo().updateMask(selectedMedia);
                        } else {
                            MediaObject scenes = sourceScenes.get(i).firstMediaObject();
                            if (scenes != null) {
                                scenes.setMask(originalMasks.get(i));
                                editorHost.getEditorVideo().updateMask(scenes);
                            }
                        }
                        needResetState = true;
                    }
                    // Runs once per entry, reloading currentMask and rebuilding the overlay from
                    // the restored state.
                    loadMask();
                }
            }
        } else {
            // Confirm branch: nothing is restored; it only finds out whether any target's mask
            // differs from its backup.
            List<Scene> sourceScenes = editorHost.getSceneList();
            boolean changed = false;
            if (originalMasks != null && originalMasks.size() > 0) {
                for (int i = 0; i < originalMasks.size(); i++) {
                    MaskObject original = originalMasks.get(i);
                    // With a selected media every entry is compared against that one object.
                    MediaObject target = selectedMedia != null ? selectedMedia : sourceScenes.get(i).firstMediaObject();
                    MaskObject current = target != null ? target.getMask() : null;
                    // A mask was added where none existed, which counts as a change.
                    if (original == null) {
                        if (current != null) {
                            changed = true;
                            continue;
                        }
                    }
                    // Skips unchanged entries: both null, or both non-null and equal by isSameAs.
                    // A backup mask that is now null, or one that differs, falls through to the
                    // change below.
                    if ((original == null || current != null) && (current == null || current.isSameAs(original))) {
                        continue;
                    }
                    changed = true;
                }
            }
            // The timeline step is shown again here only when the confirmed state matches the
            // snapshot.
            if (!changed) {
                if (selectedMedia != null) {
                    editorHost.getTimeline().showStep(getString(R.string.index_txt_mask), 5, true);
                } else {
                    editorHost.getTimeline().showStep(getString(R.string.index_txt_mask), 1, true);
                }
            }
        }
        if (needResetState) {
            // After a restore, the exit is posted 200 ms later on the root view; otherwise it
            // happens at once.
            mRoot.postDelayed(() -> exitEdit(), 200);
        } else {
            if (editorHost == null) {
                return -1;
            }
            exitEdit();
        }

        // Every path returns -1.
        return -1;
    }

    /**
     * Two masks count as the same only when both are non-null. Type, angle, size ratios, size,
     * gradient and inversion must match exactly. The center may drift by up to 1 on each axis: 10.0
     * against 10.8 matches, 10.0 against 11.5 does not.
     */
    private boolean isSameMask(MaskObject maskObject1, MaskObject maskObject2) {
        // A null on either side counts as a difference, even when both are null.
        if (maskObject1 == null || maskObject2 == null) {
            return false;
        }
        //判断蒙板是否有修改
        if (maskObject1.getType() != maskObject2.getType()) {
            return false;
        }
        if (maskObject1.getDegrees() != maskObject2.getDegrees()) {
            return false;
        }
        if (maskObject1.getWidthRatio() != maskObject2.getWidthRatio()) {
            return false;
        }
        if (maskObject1.getFeatherStep() != maskObject2.getFeatherStep()) {
            return false;
        }
        if (maskObject1.isInvert() != maskObject2.isInvert()) {
            return false;
        }
        if (maskObject1.getHeightRatio() != maskObject2.getHeightRatio()) {
            return false;
        }
        if (!maskObject1.getSize().equals(maskObject2.getSize().x, maskObject2.getSize().y)) {
            return false;
        }
        if (Math.abs(maskObject2.getCenter().x - maskObject1.getCenter().x) > 1f) {
            return false;
        }
        if (Math.abs(maskObject1.getCenter().y - maskObject2.getCenter().y) > 1f) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the selected media over the scene media and returns null when neither is set.
     */
    private MediaObject getTargetMedia() {
        if (selectedMedia != null) {
            return selectedMedia;
        } else if (sceneMedia != null) {
            return sceneMedia;
        }
        return null;
    }

    /**
     * Called from startEdit after loadMask, so the snapshot matches what the overlay shows when
     * editing begins.
     */
    private void backupMasks() {
        originalMasks.clear();
        if (selectedMedia != null) {
            if (selectedMedia.getMask() != null) {
                // Stores the mask's copy() result, so later edits through currentMask are compared
                // against it.
                originalMasks.add(selectedMedia.getMask().copy());
            } else {
                originalMasks.add(null);
            }
        } else {
            List<Scene> sourceScenes = editorHost.getSceneList();
            // With no scenes the snapshot stays empty, and both the restore and the change check
            // then do nothing.
            if (sourceScenes == null || sourceScenes.size() <= 0) {
                return;
            }
            for (Scene scene : sourceScenes) {
                if (scene != null) {
                    MediaObject mediaObject = scene.firstMediaObject();
                    MaskObject mask = null;
                    if (mediaObject != null && mediaObject.getMask() != null) {
                        mask = mediaObject.getMask().copy();
                    }
                    originalMasks.add(mask);
                }
            }
        }
    }

    /**
     * Returns false when the host is gone, which makes cancel go through the restore path.
     */
    private boolean hasNoChanges() {
        if (editorHost == null) {
            return false;
        }
        List<Scene> sourceScenes = editorHost.getSceneList();
        if (originalMasks != null && originalMasks.size() > 0) {
            for (int i = 0; i < originalMasks.size(); i++) {
                // A null backup still counts as unchanged if the target now holds a mask of type
                // NOTHING.
                if (originalMasks.get(i) == null) {
                    if (selectedMedia != null) {
                        if (selectedMedia.getMask() != null) {
                            // With a selected media the first entry decides the result, because
                            // backupMasks stored only one.
                            return selectedMedia.getMask().getType() == MaskManager.NOTHING;
                        }
                    } else {
                        MediaObject mediaObject = sourceScenes.get(i).firstMediaObject();
                        if (mediaObject != null) {
                            // In scene mode any scene whose first media now has a real mask type
                            // counts as a change.
                            if (mediaObject.getMask() != null && mediaObject.getMask().getType() != MaskManager.NOTHING) {
                                return false;
                            }
                        }
                    }
                } else {
                    if (selectedMedia != null) {
                        // Uses the tolerant isSameMask, which lets the center drift by up to 1 on
                        // each axis.
                        return isSameMask(selectedMedia.getMask(), originalMasks.get(i));
                    }
                    MediaObject mediaObject = sourceScenes.get(i).firstMediaObject();
                    if (mediaObject != null) {
                        if (!isSameMask(mediaObject.getMask(), originalMasks.get(i))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Order matters: views first, then the current mask and overlay, then the snapshot of that
     * state.
     */
    private void init() {
        initView();
        loadMask();
        startEdit();
    }

    private void startEdit() {
        if (editorHost != null) {
            // Clearing textShown lets the first edit of this session record a timeline step.
            textShown = false;
            confirmed = false;
            backupMasks();
            editorHost.setSelectable(true);
        }
    }

    private void exitEdit() {
        // Removes the overlay and anything else in the host container; after this loadMask falls
        // back to switchScene.
        editorHost.getContainer().removeAllViews();
        if (maskView != null) {
            maskView = null;
        }
        selectedMedia = null;
        sceneMedia = null;
        editorHost.setSelectable(false);
        editorHost.setEditable(false, false);
    }

    /**
     * Builds or reuses the overlay and fits it to the target's display rectangle.
     */
    private void initMaskView() {
        FrameLayout container = editorHost.getContainer();

        int[] canvasSize = new int[]{container.getWidth(), container.getHeight()};

        RectF canvasRectF;
        int rotateAngle;
        int index = container.indexOfChild(maskView);

        // Clears the whole container when the overlay is already attached, so it is added back
        // once below.
        if (index != -1) {
            container.removeAllViews();
        }

        if (selectedMedia != null) {
            RectF source = selectedMedia.getShowRectCopy();
            // The show rectangle is scaled by the container size; e.g. left 0.25 in a 1080-wide
            // container gives 270.
            RectF destination = new RectF(source.left * canvasSize[0], source.top * canvasSize[1],
                    source.right * canvasSize[0], source.bottom * canvasSize[1]);
            canvasRectF = destination;
            rotateAngle = selectedMedia.getShowAngle();
        } else {
            canvasRectF = editorHost.getRect();
            // Scene mode expects sceneMedia to be set; loadMask only gets here when one of the two
            // targets is non-null.
            rotateAngle = sceneMedia.getShowAngle();
        }

        // The overlay receives the opposite of the media's display angle.
        int rotation = -rotateAngle;
        // This check comes after any clearing above, so a null rectangle leaves the container
        // without an overlay.
        if (canvasRectF == null) {
            return;
        }

        if (maskView == null) {
            maskView = new MaskMediaView(getActivity(), rotation, canvasRectF);
        } else {
            maskView.setInitData(rotation, canvasRectF);
        }

        maskView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskView.setShowText(true);

        maskView.setListener(new MaskMediaView.OnMaskListener() {
            @Override
            public void onShowText(boolean isShow) {
                // The overlay's text visibility decides whether the host lets the user select
                // items.
                editorHost.setSelectable(isShow);
            }

            @Override
            public void onShowAngleText(String degree) {
                editorHost.setTitle2(degree);
            }

            @Override
            public void onRectChange(PointF point, float angle, float widthRatio, float heightRatio, float maskScaleX, float maskScaleY, float gradientPer) {
                // Each gesture update replaces all the geometry fields and pushes them straight
                // into the mask.
                position = point;
                MaskFragment.this.angle = angle;
                MaskFragment.this.widthRatio = widthRatio;
                MaskFragment.this.heightRatio = heightRatio;
                MaskFragment.this.scaleX = maskScaleX;
                MaskFragment.this.scaleY = maskScaleY;
                MaskFragment.this.gradientPer = gradientPer;
                applyMask();
            }

        });

        maskView.setRectData(rotation, canvasRectF, currentMask);

        // Mode comes from the adapter's selected position, which loadMask set just before this
        // call.
        maskView.setMode(adapter.getSelectedPosition());

        if (container.indexOfChild(maskView) == -1) {
            container.addView(maskView);
        }
    }

    private void initView() {
        typeList = (RecyclerView) $(R.id.mask_type);
        // Grid with one row, scrolling horizontally.
        typeList.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        adapter = new MaskAdapter();
        typeList.setAdapter(adapter);
        adapter.setSelectable(true);
        adapter.setListener(new ItemListener() {
            @Override
            public void onItemAdded(Object addData) {

            }

            @Override
            public void onItemChanged(int position, Object changeData) {
                // Position 0 closes the feather dialog and goes on to clear the mask below.
                if (position == 0) {//scene
                    showSeekBar(false);
                } else {
                    // Tapping the type that is already selected opens the feather dialog and keeps
                    // the current mask and geometry.
                    if (maskType == position) {
                        showSeekBar(true);
                        return;
                    } else {
                        showSeekBar(false);
                    }
                }

                maskType = position;
                updateButtons();

                MaskBean mask = adapter.getMasks().get(position);
                // A new type gets a new MaskObject built from its resource path, so earlier
                // settings on currentMask are dropped.
                currentMask = new MaskObject(MaskManager.getResourcePath(getContext(), mask.getResourcePath()));
                currentMask.setType(mask.getIndex());

                markEdited(R.string.index_txt_mask, R.string.index_txt_mask);

                // An empty name is treated as no mask: the target is unlinked and cleared, unless
                // the host is recording.
                if (TextUtils.isEmpty(currentMask.getName())) {
                    // Has no effect here, since the call above already set textShown.
                    markEdited(R.string.index_txt_mask, R.string.index_txt_mask);
                    if (!editorHost.isRecording()) {
                        editorHost.getEditorVideo().unlinkMask(getTargetMedia());
                        getTargetMedia().setMask(null);
                    }
                } else {
                    // getTargetMedia can return null; this line and the clearing branch above
                    // dereference it.
                    getTargetMedia().setMask(currentMask);
                }
                if (maskView != null) {
                    maskView.setMode(mask.getIndex());
                }
            }

            @Override
            public boolean isItemValid(int position) {
                // Returns true only while the host is attached and the feather dialog is open.
                return editorHost != null && seekDialog != null;
            }

            @Override
            public void onItemSelected(int position) {

            }
        });
        adapter.setMasks(MaskManager.getList(getContext()));
        // Posted so the adapter is refreshed after the view has been laid out.
        resetButton.post(() -> notifyAdapter());
    }

    private void showSeekBarDialog() {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        // Calling this again while a dialog exists does nothing.
        if (seekDialog == null) {
            seekDialog = SeekBarDialog.newInstance(activity);

            FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
            // Bottom padding is this fragment's height plus the gap between the ll_root bottom and
            // the bottom of the window, placing the dialog above the panel.
            int padding = mRoot.getHeight() + (root.getHeight() - activity.findViewById(R.id.ll_root).getBottom());
            seekDialog.show(padding);

            int level = 0;
            if (maskType != 0 && maskType != -1) {
                // Starts from the current feather amount; e.g. 0.3 with a maximum of 100 gives
                // level 30. For no mask it starts at 0.
                level = (int) (gradientPer * seekDialog.getMax());
            }
            seekDialog.init(level, getString(R.string.mosaic_txt_level));

            seekDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
                @Override
                public String getTipText(SeekBar seekBar, int progress) {
                    // Shows progress in tens; e.g. 57 shows "5".
                    return (progress / 10) + "";
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (maskView == null) {
                        return;
                    }
                    // Integer division drops the units first, so 57 and 50 both give 0.5.
                    gradientPer = (progress / 10) / 10f;
                    maskView.setGradientPer(gradientPer);
                    applyMask();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (maskView == null) {
                        return;
                    }
                    gradientPer = (seekBar.getProgress() / 10) / 10f;
                    maskView.setGradientPer(gradientPer);
                    applyMask();
                }
            });

            seekDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    seekDialog = null;
                    // Re-selects the current type in the adapter after the dialog closes.
                    adapter.selectItem(maskType);
                }
            });
        }
    }

    @Override
    public boolean onGetPosition(int position, boolean fitPosition) {
        // With no target there is nothing to show, so the container is cleared.
        if (selectedMedia == null && sceneMedia == null) {
            editorHost.getContainer().removeAllViews();
            return true;
        }
        if (selectedMedia != null && maskView != null) {
            // A selected media's overlay is visible only while the playhead is inside its start
            // and end times, both ends included. Scene mode never hides it.
            if (selectedMedia.getStartTime() <= EditorUtils.millisToSeconds(position) && selectedMedia.getEndTime() >= EditorUtils.millisToSeconds(position)) {
                maskView.setHide(false);
            } else {
                maskView.setHide(true);
            }
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // On becoming visible again, reloads and then re-snapshots, in the same order as init.
        if (!hide) {
            loadMask();
            startEdit();
        }
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 确定
     */
    private void confirm() {
        // Must be set before onBackPressed so the confirm branch runs.
        confirmed = true;
        onBackPressed();
        // Reports usage only when a real mask type was chosen, not for -1 or no mask. exitEdit
        // does not reset maskType.
        if (maskType != 0 && maskType != -1) {
            AgentEvent.report("mask_use");
        }
    }

    private void loadMask() {
        // A null list means the views are not bound yet, so there is nothing to fill.
        if (typeList == null) {
            return;
        }
        if (selectedMedia == null && sceneMedia == null) {
            // Without a target it finds one through switchScene, which calls back here only if it
            // finds one, so this cannot loop.
            switchScene();
            return;
        }
        if (selectedMedia != null) {
            currentMask = selectedMedia.getMask();
        } else {
            currentMask = sceneMedia.getMask();
        }
        // No mask selects the NOTHING entry and sets maskType to 0.
        if (currentMask == null) {
            adapter.setSelectedPosition(MaskManager.getPosition(MaskManager.NOTHING));
            maskType = 0;
        } else {
            adapter.setSelectedPosition(MaskManager.getPosition(currentMask.getType()));
            adapter.selectItem(adapter.getSelectedPosition());
            maskType = adapter.getSelectedPosition();
            // Only inversion is read back into the fields; the other geometry fields keep their
            // last values until the overlay reports.
            inverted = currentMask.isInvert();
        }
        typeList.scrollToPosition(adapter.getSelectedPosition());
        initMaskView();
        updateButtons();
    }

    @Override
    public void switchScene() {
        super.switchScene();
        if (editorHost != null) {
            Scene currentScene = editorHost.getCurrentScene();
            if (currentScene != null) {
                // Picks the current scene's first media; selectedMedia is left unchanged and still
                // takes priority.
                sceneMedia = currentScene.firstMediaObject();
                if (selectedMedia != null || sceneMedia != null) {
                    loadMask();
                }
            }
        }
    }

    private void markEdited(int mediaTxtRes, int sceneTxtRes) {
        if (!textShown) {
            textShown = true;
            if (selectedMedia != null) {
                editorHost.getTimeline().recordStep(getString(mediaTxtRes), 5);
            } else {
                editorHost.getTimeline().recordStep(getString(sceneTxtRes), 1);
            }
        }
    }

    /**
     * Call before the view is created or shown to edit one media; null means scene mode.
     */
    public void setMediaObject(MediaObject targetMedia) {
        selectedMedia = targetMedia;
    }

    /**
     * 重置、反转是否可用
     */
    private void updateButtons() {
        if (maskType == -1 || maskType == 0) {
            inverseButton.setEnabled(false);
            resetButton.setEnabled(false);
        } else {
            inverseButton.setEnabled(true);
            resetButton.setEnabled(true);
        }
    }

    public void showSeekBar(boolean show) {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        if (show) {
            // Opens the dialog only if none exists yet; hiding dismisses it only while it is
            // showing.
            if (seekDialog == null) {
                showSeekBarDialog();
            }
        } else {
            if (seekDialog != null && seekDialog.isShowing()) {
                seekDialog.dismiss();
            }
        }
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Writes all seven settings on every call, so toggling inversion also rewrites the geometry
     * with the last reported values.
     */
    private void applyMask() {
        if (currentMask == null) {
            return;
        }
        currentMask.setWidthRatio(widthRatio);
        currentMask.setSize(scaleX, scaleY);
        currentMask.setCenterCoords(position.x, position.y);
        currentMask.setDegrees(angle);
        currentMask.setHeightRatio(heightRatio);
        currentMask.setFeatherStep(gradientPer);
        currentMask.setInvert(inverted);
        markEdited(R.string.index_txt_mask, R.string.index_txt_mask);
        // While recording, the mask object is changed but the video editor is not told.
        if (!editorHost.isRecording()) {
            editorHost.getEditorVideo().updateMask(getTargetMedia());
        }
    }

    /**
     * Toggling through the host confirms the edit and exits; the method returns true on every
     * call.
     */
    @Override
    public boolean isEnabled() {
        confirm();
        return true;
    }
}
