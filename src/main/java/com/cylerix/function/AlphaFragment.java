/*
 * Edits the transparency of either a bound media object or the current scene's first media object
 * through a seek bar dialog built when the view is created. The timeline's edit mode picks the
 * target, both when reading the starting alpha and when applying drags. Each user drag turns
 * progress into a 0–1 alpha, applies it, and freezes the editor while it differs from the start
 * value. bindMediaObject, bindScene and switchScene reset that start value and the tracking flag,
 * and onDestroyView detaches the dialog's listeners before dismissing it.
 */
package com.cylerix.function;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.view.dialog.SeekBarDialog;

import app.editor.log.DisplayUtil;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;

public class AlphaFragment extends BaseFragment implements Toggleable {
    private EditorView editor;
    private SeekBarDialog seekBarDialog;
    /**
     * Keeps timeline step recording to once per editing session; it is cleared when the fragment
     * is shown again or rebound.
     */
    private boolean tracking = false;
    private float alpha = 1.0f;
    /**
     * Baseline that positions the bar initially and that each new alpha is compared against to
     * decide the frozen state.
     */
    private float startAlpha = 1.0f;
    private Scene scene;
    private ProgressListener listener;
    private MediaObject mediaObject;

    private void onDialogDismissed(DialogInterface dialog) {
        editor.setVisibleState(false, false);
    }

    private void initSeekBarDialog(View rootView) {
        seekBarDialog = SeekBarDialog.newInstance(getContext());
        seekBarDialog.show(DisplayUtil.dpToPx(54.0f));
        seekBarDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgress(progress, fromUser);
                }
                if (fromUser) {
                    int max = seekBarDialog.getMax();
                    // A zero max falls back to 100 as the divisor; with max 100 and progress 40,
                    // alpha becomes 0.4.
                    alpha = 1.0f * progress / (max != 0 ? max : 100);

                    int type = editor.getTimeline().getEditMode();
                    // Modes 5 and 20 act on the bound mediaObject; every other mode acts on the
                    // scene's first media object, and updateSceneMedia then pushes that change to
                    // the editor's video.
                    if (type == 5 || type == 20) {
                        if (mediaObject != null) {
                            mediaObject.setAlpha(alpha);
                            // Dragging back to exactly the start value clears the frozen state
                            // again.
                            editor.setFrozen(startAlpha != alpha);
                        }
                    } else {
                        if (scene == null) {
                            // Fetched lazily because bindScene and switchScene clear scene, so the
                            // current scene is picked up on the next drag.
                            scene = editor.getCurrentScene();
                        }
                        scene.firstMediaObject().setAlpha(alpha);
                        editor.getEditorVideo().updateSceneMedia(scene);
                        editor.setFrozen(startAlpha != alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                editor.onVideoPause();
                // Only the first touch of a session records a step, with step type 5 in
                // media-object modes and 1 in scene mode.
                if (!tracking) {
                    tracking = true;
                    int type = editor.getTimeline().getEditMode();
                    if (type == 5 || type == 20) {
                        if (mediaObject != null) {
                            editor.getTimeline().recordStep(getString(R.string.text_txt_transparent), 5);
                        }
                    } else {
                        editor.getTimeline().recordStep(getString(R.string.text_txt_transparent), 1);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return progress + "";
            }
        });

        // In scene mode a null current scene leaves startAlpha at its previous value, 1.0 by
        // default.
        int type = editor.getTimeline().getEditMode();
        if (type == 5 || type == 20) {
            startAlpha = mediaObject.getAlpha();
        } else {
            Scene currentScene = editor.getCurrentScene();
            if (currentScene != null) {
                startAlpha = currentScene.firstMediaObject().getAlpha();
            }
        }
        alpha = startAlpha;
        getSafeActivity().runOnUiThread(() -> {
            updateSeekBar();
        });
    }


    @Override
    public boolean isEnabled() {
        // Hides the editor panel as a side effect and reports true in every case.
        editor.setVisibleState(false, false);
        return true;
    }

    @Override
    public int onBackPressed() {
        editor.setVisibleState(false, false);
        return -1;
    }

    public static AlphaFragment newInstance() {
        return new AlphaFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_alpha, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRoot.setOnClickListener(v -> onRootClick(v));
        initSeekBarDialog(mRoot);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both listeners are removed before dismissing, so this teardown dismissal does not run
        // onDialogDismissed on the editor.
        if (seekBarDialog != null) {
            seekBarDialog.setOnSeekBarListener(null);
            seekBarDialog.setOnDismissListener(null);
            seekBarDialog.dismiss();
            seekBarDialog = null;
        }
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws ClassCastException.
        editor = (EditorView) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (seekBarDialog != null) {
                // Reshown with a 53dp offset whenever the fragment becomes visible, and tracking
                // is reset so the next drag records a fresh step.
                seekBarDialog.show(DisplayUtil.dpToPx(53.0f));
            }
        }
        if (!hidden) {
            tracking = false;
        }
    }

    private void updateSeekBar() {
        // The cast truncates, so with max 100 a start alpha of 0.75 gives 75 and 0.999 gives 99.
        seekBarDialog.init((int) (seekBarDialog.getMax() * startAlpha), getSafeActivity().getResources().getString(R.string.text_txt_transparent));

    }

    private void onRootClick(View v) {
        editor.setVisibleState(false, false);
    }

    public void bindMediaObject(MediaObject object, ProgressListener listener) {
        mediaObject = object;
        // Without a dialog yet, only the object is stored and initSeekBarDialog reads its alpha
        // later; the listener is replaced either way.
        if (seekBarDialog != null) {
            tracking = false;
            alpha = startAlpha = object.getAlpha();
            seekBarDialog.init((int) (startAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
        }
        this.listener = listener;
    }

    public void bindScene(ProgressListener listener) {
        // Cleared even when no dialog exists, so a later drag fetches the current scene lazily.
        scene = null;
        if (seekBarDialog != null) {
            tracking = false;
            scene = editor.getCurrentScene();
            startAlpha = scene.firstMediaObject().getAlpha();
            seekBarDialog.init((int) (startAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
        }
        this.listener = listener;
    }

    @Override
    public void switchScene() {
        scene = null;
        if (seekBarDialog != null) {
            tracking = false;
            scene = editor.getCurrentScene();
            startAlpha = scene.firstMediaObject().getAlpha();
            seekBarDialog.init((int) (startAlpha * seekBarDialog.getMax()), getSafeActivity().getResources().getString(R.string.text_txt_transparent));
        }
    }

    /**
     * Called on every progress change, user-driven or not, before any alpha is applied.
     */
    public interface ProgressListener {
        void onProgress(int progress, boolean isFromUser);
    }
}
