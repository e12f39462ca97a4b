/*
 * Runs the mask editing screen, which edits the mask of one media object (media) or, when that is
 * null, of the first media of the current scene (sceneMedia). onCreateView wires the buttons and
 * calls setup. initView builds the mask list, refreshMaskState binds maskObject to the target and
 * lays out a MaskMediaView overlay, and reloadMasks stores copies of the original masks in
 * maskObjects. Gestures, the seek bar and the list write into the geometry fields, and
 * applyMaskSettings copies them into maskObject and attaches it to the target. onBackPressed
 * either keeps the result, when confirm set saved, or puts the stored copies back before leaving.
 */
package com.pelvovik.fragment.edit;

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

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.adapter.MaskAdapter;
import com.pelvovik.ui.MaskMediaView;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import internal.common.log.Logger;
import internal.edit.ui.task.MaskFragmentRunnable;
import internal.edit.mask.MaskDataManager;
import internal.edit.listener.PositionListener;
import internal.edit.listener.BackPressHandler;
import internal.edit.listener.EditActivityCallback;
import internal.edit.listener.AdapterItemListener;
import internal.edit.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MaskFragment extends BaseFragment implements PositionListener, BackPressHandler {
    public EditActivityCallback editor;
    public RecyclerView maskTypeList;
    public MaskAdapter adapter;
    public TextView inverseButton;
    public TextView resetButton;
    public MaskMediaView maskView;
    /**
     * The live mask under edit. applyMaskSettings attaches this same object to the target media,
     * so changes to it show up there directly.
     */
    public MaskObject maskObject;
    /**
     * These geometry fields hold the last values sent by the overlay's onRectChange; the seek bar
     * also writes feather. applyMaskSettings copies all of them into maskObject.
     */
    public PointF center = new PointF(0, 0);
    public float disFactor = 0;
    public float cornerRadius = 0;
    public float sizeWidth = 1;
    public float sizeHeight = 1;
    public float angle;
    public float feather = 0;
    public boolean inverted = false;
    /**
     * False after reloadMasks means no edit-history entry is open yet. The first applyMaskSettings
     * call opens one and sets this true. The initial true keeps calls made before reloadMasks from
     * opening an entry.
     */
    public boolean reported = true;
    public SeekBarDialog seekBarDialog;
    /**
     * -1 until a position is bound. Positions 0 and -1 both disable inverse and reset, open the
     * seek bar at 0 and skip the usage report in confirm.
     */
    public int selectedIndex = -1;

    public MediaObject media;
    public MediaObject sceneMedia;
    /**
     * Set true only by confirm. It tells onBackPressed to keep the edits instead of putting back
     * the stored copies.
     */
    public boolean saved = false;

    /**
     * Masks as they were when editing began: one entry in single-media mode, or one per non-null
     * scene. A null entry means that target had no mask.
     */
    public List<MaskObject> maskObjects = new ArrayList<>();

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    /**
     * Same path as the confirm button. It always reports the press as handled.
     */
    @Override
    public boolean onConfirm() {
        confirm();
        return true;
    }

    /**
     * Two masks are treated as equal when their settings match and their centers differ by at most one unit.
     */
    public final boolean isSameMask(MaskObject maskObject1, MaskObject maskObject2) {
        // A null on either side counts as different. So when a media's mask was cleared but its
        // stored copy is not null, hasNoChanges reports a change.
        if (maskObject1 == null || maskObject2 == null) {
            return false;
        }
        // The name is compared only when the first mask has a non-empty name. All other fields
        // must match exactly. Centers may differ by up to 1 on each axis: (10,10) and (10.8,11)
        // match, (10,10) and (11.5,10) do not.
        return (TextUtils.isEmpty(maskObject1.getName()) || maskObject1.getName().equals(maskObject2.getName())) &&
                maskObject1.getAngle() == maskObject2.getAngle() &&
                maskObject1.getFeather() == maskObject2.getFeather() &&
                maskObject1.isInvert() == maskObject2.isInvert() &&
                maskObject1.getCornerRadius() == maskObject2.getCornerRadius() &&
                maskObject1.getDisf() == maskObject2.getDisf() &&
                maskObject1.getSize().getWidth() == maskObject2.getSize().getWidth() &&
                maskObject1.getSize().getHeight() == maskObject2.getSize().getHeight() &&
                !(Math.abs(maskObject2.getCenter().x - maskObject1.getCenter().x) > 1) &&
                !(Math.abs(maskObject1.getCenter().y - maskObject2.getCenter().y) > 1);
    }

    /**
     * Stores the result of copy() rather than the live masks, so that edits made through
     * maskObject do not alter the stored state that onBackPressed puts back.
     */
    public final void copyMaskObjects() {
        maskObjects.clear();
        if (media != null) {
            MaskObject maskObject = media.getMaskObject();
            maskObject = maskObject != null ? maskObject.copy() : null;
            maskObjects.add(maskObject);
        } else {
            // In scene mode the first media of every scene is stored, not just the current one,
            // because onBackPressed walks the whole list when putting masks back.
            List<Scene> sceneList = editor.getSceneList();
            if (sceneList != null && sceneList.size() > 0) {
                for (Scene scene : sceneList) {
                    if (scene == null) {
                        continue;
                    }
                    MediaObject image = scene.getAllMedia().get(0);
                    MaskObject maskObject = image != null ? image.getMaskObject() : null;
                    maskObject = maskObject != null ? maskObject.copy() : null;
                    maskObjects.add(maskObject);
                }
            }
        }

    }

    /**
     * The list is a one-row horizontal grid. Tapping an item renames maskObject, resolves its id,
     * reapplies the settings and switches the overlay's drawing mode to that position.
     */
    public final void initView() {
        maskTypeList = (RecyclerView) $(R.id.mask_type);
        maskTypeList.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        maskTypeList.setAdapter(adapter = new MaskAdapter());
        adapter.setCheckable(true);
        adapter.setItemListener(new AdapterItemListener() {
            @Override
            public void onItemClick(int position, Object item) {
                // When no history entry is open yet, this opens it while maskObject still has the
                // previous name and id.
                if (reported) {
                    applyMaskSettings();
                }
                // Position 0, or tapping a different item, closes the seek bar. Tapping the
                // already-selected item opens it: with selectedIndex 3, tapping 3 opens it and
                // tapping 5 closes it.
                if (position == 0) {
                    toggleSeekBar(false);
                } else {
                    if (selectedIndex != position) {
                        toggleSeekBar(false);
                    } else {
                        toggleSeekBar(true);
                    }
                }
                selectedIndex = position;
                updateButtonState();
                String maskName = MaskDataManager.getInstance().getMaskName(position);
                maskObject.setName(maskName);
                int maskId = MaskDataManager.getInstance().getMaskId(maskName);
                // An id of 0 means the manager has no id for this name. loadMask is then given the
                // live maskObject and the editor, but only while a context is available.
                if (maskId == 0) {
                    Context context = getContext();
                    if (context != null) {
                        MaskDataManager.getInstance().loadMask(context, maskName, maskObject, editor.getEditor());
                    }
                }
                maskObject.setMaskId(maskId);
                applyMaskSettings();
                if (maskView != null) {
                    maskView.setMode(position);
                }
            }

            @Override
            public void onClickDown(int position) {

            }

            @Override
            public boolean isShowSeekBar(int position) {
                return editor != null && seekBarDialog != null;
            }

            @Override
            public void onItemClickVip(Object item) {

            }
        });
        adapter.setIcons(MaskDataManager.getInstance().getMaskList());
        // Runs on a later pass of the main thread's queue, not inside initView.
        resetButton.post(new MaskFragmentRunnable(this));
    }

    /**
     * Compares each stored copy with the target's current mask. In single-media mode the first
     * entry decides the result. In scene mode all entries are checked, and the method returns
     * false at the first one that differs.
     */
    public final boolean hasNoChanges() {
        List<Scene> sceneList = editor.getSceneList();
        if (maskObjects != null && maskObjects.size() > 0) {
            for (int i = 0; i < maskObjects.size(); i++) {
                if (maskObjects.get(i) == null) {
                    if (media != null) {
                        if (media.getMaskObject() != null) {
                            // A media that had no mask counts as unchanged if its current mask has
                            // id 0. If it still has no mask, the loop ends and the result is true.
                            return media.getMaskObject().getMaskId() == 0;
                        }
                    } else {
                        MediaObject image = sceneList.get(i).getAllMedia().get(0);
                        // The scene's media is found by index, so entry i is matched with scene i
                        // of the list.
                        if (image == null || image.getMaskObject() == null || image.getMaskObject().getMaskId() == 0) {
                            continue;
                        }
                        return false;
                    }
                } else {
                    if (media != null) {
                        return isSameMask(media.getMaskObject(), maskObjects.get(i));
                    } else {
                        MediaObject mediaObject = sceneList.get(i).getAllMedia().get(0);
                        if (mediaObject == null || isSameMask(mediaObject.getMaskObject(), maskObjects.get(i))) {
                            continue;
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * initView must run first, because refreshMaskState returns early without maskTypeList and
     * uses the adapter. reloadMasks runs last so that its reset of reported starts the new history
     * session.
     */
    public final void setup() {
        initView();
        refreshMaskState();
        reloadMasks();
    }


    /**
     * Starts an edit session: no history entry is open, nothing is saved, a fresh set of copies is
     * stored, and the editor's text is shown.
     */
    public final void reloadMasks() {
        if (editor != null) {
            reported = false;
            saved = false;
            copyMaskObjects();
            editor.setTextVisible(true);
        }
    }

    /**
     * Builds the overlay over the player container. In media mode the show rect is a fraction of
     * the container: left 0.25 in a 1080-wide container gives 270. Scene mode takes the editor's
     * preview rect as is. The angle is negated before it is passed to the overlay.
     */
    public final void layoutMaskView() {
        FrameLayout container = editor.getContainer();
        int width = container.getWidth();
        int height = container.getHeight();
        int[] playerSize = new int[]{width, height};
        // Clears the container before the new overlay is added, so only one overlay is present.
        container.removeAllViews();
        RectF rectF;
        int angle;
        if (media != null) {
            RectF showRectF = media.getShowRectF();
            rectF = new RectF(showRectF.left * playerSize[0], showRectF.top * playerSize[1],
                    showRectF.right * playerSize[0], showRectF.bottom * playerSize[1]);
            angle = media.getShowAngle();
        } else {
            rectF = editor.getPreviewRect();
            angle = sceneMedia.getShowAngle();
        }
        angle = -angle;

        // A new MaskMediaView is built on every layout.
        if (maskView != null) {
            maskView = null;
        }
        if (maskView == null) {
            maskView = new MaskMediaView(getActivity(), angle, rectF);
        } else {
            maskView.setInitData(angle, rectF);
        }
        maskView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskView.setShowText(true);
        maskView.setListener(new MaskMediaView.OnMaskListener() {
            @Override
            public void onRectChange(PointF center, float angle, float disFactor, float cornerRadius, float sizeWidth, float sizeHeight, float feather) {
                MaskFragment.this.center = center;
                MaskFragment.this.angle = angle;
                MaskFragment.this.disFactor = disFactor;
                MaskFragment.this.cornerRadius = cornerRadius;
                MaskFragment.this.sizeWidth = sizeWidth;
                MaskFragment.this.sizeHeight = sizeHeight;
                MaskFragment.this.feather = feather;
                applyMaskSettings();
            }

            @Override
            public void onShowAngleText(String text) {
                editor.showAngleText(text);
            }

            @Override
            public void onShowText(boolean isShow) {
                editor.setTextVisible(isShow);
            }
        });
        // The overlay starts from maskObject's stored geometry and from the list's current
        // position.
        maskView.setRectData(angle, rectF, maskObject);
        maskView.setMode(adapter.getSelectedPosition());
        container.addView(maskView);
    }

    /**
     * Only one dialog exists at a time. It is placed at this fragment's root height plus the gap
     * between the bottom of ll_root and the bottom of the window's decor view.
     */
    public final void showSeekBar() {
        BaseActivity act = getSafeActivity();
        if (act == null) {
            return;
        }
        if (seekBarDialog != null) {
            return;
        }
        seekBarDialog = SeekBarDialog.newInstance(act);
        FrameLayout ll_root = (FrameLayout) act.getWindow().getDecorView();
        seekBarDialog.show(mRoot.getHeight() + (ll_root.getHeight() - act.findViewById(R.id.ll_root).getBottom()));
        // Progress starts at feather times the bar maximum: with a maximum of 100 and feather 0.5
        // it starts at 50. Positions 0 and -1 start at 0.
        int progress = selectedIndex == 0 || selectedIndex == -1 ? 0 : (int) (feather * seekBarDialog.getMax());
        seekBarDialog.init(progress, getString(R.string.mosaic_txt_level));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                // Shows the tenths step: progress 57 shows "5".
                return progress / 10 + "";
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (maskView == null) {
                    return;
                }
                // The integer division comes first: 57/10 is 5, and 5/10F is 0.5. So feather
                // changes only in steps of 0.1.
                feather = progress / 10 / 10F;
                maskView.setGradientPer(feather);
                applyMaskSettings();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads the final position again when the drag ends and applies it.
                feather = seekBar.getProgress() / 10 / 10F;
                maskView.setGradientPer(feather);
                applyMaskSettings();
            }

        });
        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets showSeekBar create a new dialog, and the list selection
                // is synced again.
                seekBarDialog = null;
                adapter.updateSelection(selectedIndex);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback, or this cast throws a
        // ClassCastException.
        editor = (EditActivityCallback) context;
    }

    /**
     * Always returns -1. When not saved, it closes the history entry and exits at once if
     * hasNoChanges is true. Otherwise it puts each stored copy back on its target and exits. The
     * exit is delayed 200 ms when at least one non-null copy was put back.
     */
    @Override
    public int onBackPressed() {
        boolean needRemove = false;
        if (!saved) {
            Logger.log(TAG, "onBackPressed:hasNoChanges:" + (hasNoChanges()));
            String sss = getString(R.string.index_txt_mask);
            if (media != null) {
                // The second argument is 5 in single-media mode and 1 in scene mode, the same
                // values onEditStart gets in applyMaskSettings.
                editor.getEditHistory().onEditEnd(sss, 5, true);
            } else {
                editor.getEditHistory().onEditEnd(sss, 1, true);
            }
            if (hasNoChanges()) {
                editor.getContainer().removeAllViews();
                if (maskView != null) {
                    maskView = null;
                }
                media = null;
                sceneMedia = null;
                editor.setTextVisible(false);
                editor.onExitEdit(false, false);
                return -1;
            }
            List<Scene> sceneList = editor.getSceneList();
            if (maskObjects != null && maskObjects.size() > 0) {
                for (int i = 0; i < maskObjects.size(); i++) {
                    if (maskObjects.get(i) == null) {
                        // If this entry is the target being edited, maskObject first gets the
                        // first list entry's id and is applied. Then the target's mask is cleared
                        // to match the stored null.
                        if (media != null || sceneList.get(i).getAllMedia().get(0) == sceneMedia) {
                            maskObject.setMaskId(MaskDataManager.getInstance().getMaskId(MaskDataManager.getInstance().getMaskName(0)));
                            applyMaskSettings();
                        }
                        if (media != null) {
                            media.setMaskObject(null);
                        } else {
                            MediaObject mediaObject = sceneList.get(i).getAllMedia().get(0);
                            if (mediaObject != null) {
                                mediaObject.setMaskObject(null);
                            }
                        }
                    } else {
                        if (media != null) {
                            // The stored copy itself is attached. This is why copyMaskObjects
                            // stores copies and not the live masks.
                            media.setMaskObject(maskObjects.get(i));
                        } else {
                            MediaObject mediaObject = sceneList.get(i).getAllMedia().get(0);
                            if (mediaObject != null) {
                                mediaObject.setMaskObject(maskObjects.get(i));
                            }
                        }
                        needRemove = true;
                    }
                    // Binds maskObject again and rebuilds the overlay after each entry is put
                    // back.
                    refreshMaskState();
                }
            }
        }

        if (needRemove) {
            // The teardown is posted on the root view with a 200 ms delay instead of running right
            // away.
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editor.getContainer().removeAllViews();
                    if (maskView != null) {
                        maskView = null;
                    }
                    media = null;
                    sceneMedia = null;
                    editor.setTextVisible(false);
                    editor.onExitEdit(false, false);
                }
            }, 200L);
        } else {
            // Guards the teardown when no host callback is set.
            if (editor == null) {
                return -1;
            }
            editor.getContainer().removeAllViews();
            if (maskView != null) {
                maskView = null;
            }
            media = null;
            sceneMedia = null;
            editor.setTextVisible(false);
            editor.onExitEdit(false, false);
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        // Registers for playback positions; onDestroy unregisters.
        editor.registerPositionListener(this);
        TextView tv_titile = (TextView) $(R.id.tvTitle);
        tv_titile.setVisibility(View.VISIBLE);
        tv_titile.setText(R.string.index_txt_mask);
        tv_titile.setTextSize(14);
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
                // Cancel clears saved, so onBackPressed puts back the stored masks.
                saved = false;
                onBackPressed();
            }
        });
        inverseButton = (TextView) $(R.id.tvInverse);
        inverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the inversion and applies it to maskObject and the target right away.
                inverted = !inverted;
                applyMaskSettings();
            }
        });
        resetButton = (TextView) $(R.id.tvReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the inversion field and hands maskObject back to the overlay. The field
                // reaches maskObject only at the next applyMaskSettings call.
                inverted = false;
                maskView.setRectData(maskObject);
            }
        });
        // setup runs after both buttons are assigned, because updateButtonState enables and
        // disables them.
        setup();
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
    }

    @Override
    public boolean onGetPosition(int currentPosition, boolean isPlaying) {
        // With no target, the container is emptied. In media mode the overlay is hidden when the
        // position, converted with TimeUtils.ms2s, falls outside the media's timeline span. In
        // scene mode the overlay is never hidden here.
        if (this.media == null && sceneMedia == null) {
            editor.getContainer().removeAllViews();
            return true;
        }
        if (this.media != null && maskView != null) {
            if (this.media.getTimelineFrom() <= TimeUtils.ms2s(currentPosition) && this.media.getTimelineTo() >= TimeUtils.ms2s(currentPosition)) {
                maskView.setHide(false);
            } else {
                maskView.setHide(true);
            }
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again rebinds the target and starts a new session with fresh
        // copies.
        if (!hidden) {
            refreshMaskState();
            reloadMasks();
        }
    }

    @Override
    public void onPlayerCompletion() {

    }


    public void notifyDataChanged() {
        notifyAdapterChanged();
    }


    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }


    /**
     * saved is set before onBackPressed so that the stored copies are not put back. Usage is
     * reported only for positions other than 0 and -1.
     */
    public final void confirm() {
        saved = true;
        onBackPressed();
        if (selectedIndex != 0 && selectedIndex != -1) {
            AgentEvent.report("mask_use");
        }
    }

    @Override
    public void switchScene() {
        super.switchScene();
        if (editor != null) {
            Scene scene = editor.getCurrentScene();
            if (scene != null) {
                // Always takes the scene's first media as the target. A refresh follows only when
                // a target exists.
                sceneMedia = scene.getAllMedia().get(0);
                if (media != null || sceneMedia != null) {
                    refreshMaskState();
                }
            }
        }
    }

    public final void refreshMaskState() {
        if (maskTypeList == null) {
            return;
        }
        // switchScene sets sceneMedia and calls back into this method. If there is no current
        // scene or its first media is missing, nothing happens.
        if (media == null && sceneMedia == null) {
            switchScene();
            return;
        }
        // media takes priority over sceneMedia.
        if (media != null) {
            maskObject = media.getMaskObject();
        } else {
            maskObject = sceneMedia.getMaskObject();
        }
        // With no mask yet, a default built from the first list entry is made. It is attached to
        // the target only when applyMaskSettings runs.
        if (maskObject == null) {
            maskObject = new MaskObject();
            String maskName = MaskDataManager.getInstance().getMaskName(0);
            maskObject.setMaskId(MaskDataManager.getInstance().getMaskId(maskName));
            maskObject.setName(maskName);
            adapter.setSelectedPosition(0);
            selectedIndex = 0;
        } else {
            String maskName = maskObject.getName();
            int maskId = MaskDataManager.getInstance().getMaskId(maskName);
            // Same id lookup as the item click: a known id is written, while 0 hands the object to
            // loadMask.
            if (maskId == 0) {
                Context context = getContext();
                if (context != null) {
                    MaskDataManager.getInstance().loadMask(context, maskName, maskObject, editor.getEditor());
                }
            } else {
                maskObject.setMaskId(maskId);
            }
            // The adapter position comes from the mask's name, and selectedIndex follows it.
            adapter.setSelectedPosition(MaskDataManager.getInstance().getMaskIndex(maskName));
            adapter.updateSelection(adapter.getSelectedPosition());
            selectedIndex = adapter.getSelectedPosition();
        }
        maskTypeList.scrollToPosition(adapter.getSelectedPosition());
        // The inversion field is loaded from the bound mask, so inverse toggles from the mask's
        // saved state.
        inverted = maskObject.isInvert();
        layoutMaskView();
        updateButtonState();
    }

    public void setTargetMedia(MediaObject media) {
        this.media = media;
    }

    /**
     * Does nothing until maskObject has a name. It writes every geometry field, opens one history
     * entry per session, and attaches the mask to the target.
     */
    public final void applyMaskSettings() {
        if (maskObject == null || TextUtils.isEmpty(maskObject.getName())) {
            return;
        }
        maskObject.setDisf(disFactor);
        maskObject.setSize(sizeWidth, sizeHeight)
                .setCenter(center.x, center.y).setAngle(angle)
                .setCornerRadius(cornerRadius)
                .setFeather(feather)
                .setInvert(inverted);
        if (!reported) {
            reported = true;
            String sss = getString(R.string.index_txt_mask);
            if (media != null) {
                editor.getEditHistory().onEditStart(sss, 5);
            } else {
                editor.getEditHistory().onEditStart(sss, 1);
            }
        }

        // While the editor is busy, the changes stay only in maskObject and are not attached to
        // the target.
        if (!editor.isBusy()) {
            if (media != null) {
                media.setMaskObject(maskObject);
            } else if (sceneMedia != null) {
                sceneMedia.setMaskObject(maskObject);
            }
        }
    }


    /**
     * Inverse and reset are enabled only for list positions other than 0 and -1.
     */
    public final void updateButtonState() {
        if (selectedIndex == -1 || selectedIndex == 0) {
            inverseButton.setEnabled(false);
            resetButton.setEnabled(false);
        } else {
            inverseButton.setEnabled(true);
            resetButton.setEnabled(true);
        }
    }

    /**
     * true opens the dialog if none exists, and false dismisses it only while it is showing. Both
     * do nothing without an activity.
     */
    public void toggleSeekBar(boolean toggle) {
        BaseActivity act = getSafeActivity();
        if (act == null) {
            return;
        }
        if (toggle) {
            if (seekBarDialog == null) {
                showSeekBar();
            }
        } else {
            if (seekBarDialog != null && seekBarDialog.isShowing()) {
                seekBarDialog.dismiss();
            }
        }
    }
}
