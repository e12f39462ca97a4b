/*
 * Adjusts alpha through a SeekBarDialog shown over the editor. In edit modes 5 and 20 it changes a
 * bound MediaObject; in other modes it changes the first media of the current scene. The dialog is
 * created in onCreateView and seeded from the target's current alpha. Each user move maps progress
 * over max to an alpha, applies and refreshes the target, and tells the host whether the value
 * differs from the starting one. The first touch while shown records one undo step, and
 * bindMediaObject, bindScene and switchScene reseed the dialog for a new target.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import base.common.utils.DensityUtils;
import base.editor.listener.BackPressHandler;
import base.editor.listener.EditActivityCallback;

/**
 * 透明度调节
 * @see {@link AlphaChangeListener}
 */
public class AlphaFragment extends com.cylerix.common.base.ui.BaseFragment implements BackPressHandler {

    public EditActivityCallback editorCallback;
    public SeekBarDialog seekBarDialog;
    /**
     * The alpha when the target was bound; comparing currentAlpha with it tells the host whether
     * anything changed.
     */
    public float initialAlpha = 1.0f;
    public float currentAlpha = 1.0f;
    /**
     * Limits undo recording to the first touch; reset on each showing and on scene rebinding.
     */
    public boolean touchStarted = false;

    //待调节的素材
    public MediaObject mediaObject;

    /**
     * Cached current scene for the non-media modes, fetched on the first change if null.
     */
    public Scene scene;

    //透明度调节监听
    public AlphaChangeListener changeListener;

    public static AlphaFragment newInstance() {
        return new AlphaFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorCallback = (EditActivityCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_alpha, container, false);
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorCallback.closeEditFragment(false, false);
            }
        });
        showSeekBarDialog(mRoot);
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if (seekBarDialog!=null) {
                // The dialog is shown again whenever the fragment becomes visible.
                seekBarDialog.show(DensityUtils.dpToPx(53));
            }
        }
        if(!hidden){
            touchStarted = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(seekBarDialog!=null){
            // Detaches the listener so the dialog no longer reaches this fragment once its view is
            // gone.
            seekBarDialog.setOnSeekBarListener(null);
            seekBarDialog =null;
        }

        //清空监听
        changeListener = null;
    }

    public final void showSeekBarDialog(View v) {
        seekBarDialog = SeekBarDialog.newInstance(getContext());
        seekBarDialog.show(DensityUtils.dpToPx(54));
        // Any dismissal of the dialog closes the edit panel.
        seekBarDialog.setOnDismissListener(dialog->{
            closeEditor(dialog);
        });
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return String.valueOf(progress);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, user-driven or not, is forwarded first; only user moves alter
                // alpha below.
                if(changeListener!=null){
                    changeListener.onValueChanged(progress,fromUser);
                }
                if(fromUser){
                    int max = seekBarDialog.getMax();
                    // A zero max is treated as 100 to avoid dividing by zero. Example: progress 40
                    // of 100 gives alpha 0.4.
                    if(max==0){
                        max = 100;
                    }

                    float alpha = progress * 1f / max;
                    currentAlpha = alpha;

                    int editType = editorCallback.getEditManager().getEditMode();
                    // Modes 5 and 20 edit the bound mediaObject, and with none bound the move
                    // changes nothing; other modes edit the scene's first media.
                    if (editType == 5 || editType == 20) {
                        if (mediaObject != null)
                        {
                            mediaObject.setAlpha(currentAlpha);
                            mediaObject.refresh();
                            // Exact float comparison, so only a return to exactly the starting
                            // value counts as unchanged.
                            editorCallback.setEditChanged(initialAlpha == currentAlpha? false:true);
                        }
                    } else {
                        if (scene == null) {
                            scene = editorCallback.getCurrentScene();
                        }
                        ((MediaObject) scene.getAllMedia().get(0)).setAlpha(currentAlpha);
                        ((MediaObject) scene.getAllMedia().get(0)).refresh();
                        editorCallback.setEditChanged(initialAlpha == currentAlpha? false:true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses on every touch, but only the first touch saves an undo step:
                // type 5 for media, type 1 for the scene.
                editorCallback.onVideoPause();
                if (!touchStarted) {
                    touchStarted = true;
                    int editType = editorCallback.getEditManager().getEditMode();
                    if (editType == 5 || editType == 20) {
                        if (mediaObject != null) {
                            editorCallback.getEditManager().addUndoStepWithType(getString(R.string.text_txt_transparent), 5);
                        }
                    } else {
                        editorCallback.getEditManager().addUndoStepWithType(getString(R.string.text_txt_transparent), 1);

                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        int editType = editorCallback.getEditManager().getEditMode();
        // In modes 5 and 20, mediaObject must already be bound here, or getAlpha throws.
        if (editType == 5 || editType == 20) {
            initialAlpha = mediaObject.getAlpha();
        } else {
            initialAlpha = editorCallback.getCurrentScene().getAllMedia().get(0).getAlpha();
        }
        currentAlpha = initialAlpha;

        // The seek bar starts at alpha times max, so 0.5 with max 100 gives 50.
        getSafeActivity().runOnUiThread(() -> {
            initSeekBarValue();
        });
    }

    private void initSeekBarValue() {
        seekBarDialog.init((int) (initialAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
    }

    /**
     * 关闭调节页面
     *
     * @param dialog
     */
    private void closeEditor(DialogInterface dialog) {
        editorCallback.closeEditFragment(false, false);
    }

    @Override
    public boolean handleBackPress() {
        editorCallback.closeEditFragment(false, false);
        return true;
    }

    public void bindMediaObject(MediaObject mediaObject,AlphaChangeListener listener){
        this.mediaObject = mediaObject;
        // An existing dialog is reseeded from the new object's alpha; otherwise showSeekBarDialog
        // reads it later.
        if (seekBarDialog!=null) {
            initialAlpha = mediaObject.getAlpha();
            currentAlpha = initialAlpha;
            seekBarDialog.init((int) (initialAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
        }
        changeListener = listener;
    }

    public void bindScene(AlphaChangeListener listener){
        scene =null;
        if (seekBarDialog!=null) {
            // Also resets touchStarted, so the next touch on the new scene saves its own undo
            // step.
            touchStarted = false;
            scene = editorCallback.getCurrentScene();
            initialAlpha = scene.getAllMedia().get(0).getAlpha();
            seekBarDialog.init((int) (initialAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
        }
        changeListener = listener;
    }

    @Override
    public void switchScene(){
        scene =null;
        if (seekBarDialog!=null) {
            touchStarted = false;
            scene = editorCallback.getCurrentScene();
            initialAlpha = scene.getAllMedia().get(0).getAlpha();
            seekBarDialog.init((int) (initialAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
        }
    }

    @Override
    public int onBackPressed() {
        editorCallback.closeEditFragment(false, false);
        return -1;
    }

    public interface AlphaChangeListener{
        void onValueChanged(int progress, boolean fromUser);
    }
}
