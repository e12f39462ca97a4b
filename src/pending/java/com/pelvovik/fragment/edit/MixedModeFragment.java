/*
 * Lets the user pick a blend mode for a media object from a horizontal list and tune its
 * transparency in a seek-bar dialog. bindMedia stores the object and its alpha, then
 * selectCurrentBlend highlights the matching entry and records it as the blend to restore. List
 * position 0 means no blend, and positions 1 to 10 map to blendParameterList entries 0 to 9. Each
 * click applies its mode to the object at once, and the first click per showing saves an undo
 * step. Confirm keeps the changes, while cancel or back restores the recorded blend and alpha
 * before leaving the edit.
 */
package com.pelvovik.fragment.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.agent.AgentEvent;
import com.pelvovik.R;
import com.pelvovik.adapter.PipMixedAdapter;
import com.pelvovik.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.MediaObject;

import editor.ui.callback.AdapterItemListener;
import editor.ui.callback.BackPressHandler;
import editor.ui.callback.EditActivityCallback;

import java.util.ArrayList;

/**
 * Panel for choosing the blend mode of a clip.
 */
public class MixedModeFragment extends com.cylerix.common.base.ui.BaseFragment implements BackPressHandler {
    private EditActivityCallback editor;
    /**
     * Set once an undo step has been saved during this showing, and cleared when the fragment is
     * hidden; cancel reverts the step only when it is set.
     */
    private boolean wasChanged = false;

    private RecyclerView recyclerView;
    /**
     * Holds one more entry than blendParameterList, the leading "none" cover, so list position p
     * maps to blendParameterList index p-1.
     */
    private ArrayList<CoverInfo> coverInfos = new ArrayList<>();
    private ArrayList<BlendParameters> blendParameterList = new ArrayList<>();
    /**
     * Captured at bind time and restored on cancel; the dialog never writes it, so each dialog
     * opens at this value rather than the last dragged one.
     */
    private float alpha = 1f;  // Transparency: 0 completely transparent, 1 opaque

    private PipMixedAdapter adapter;

    private MediaObject mediaObject;

    private SeekBarDialog seekBarDialog;
    /**
     * Reported to the adapter through isShowSeekBar; set when the dialog opens and cleared when it
     * is dismissed.
     */
    private boolean seekBarActive;

    private BlendParameters selectedParameters;
    /**
     * Blend the object had when bound, restored on cancel; stays null when the object had none or
     * no list entry matched.
     */
    private BlendParameters originalParameters;

    private AlphaFragment.AlphaChangeListener alphaListener;
    /**
     * Last fraction the user dragged to in the dialog.
     */
    private float pendingAlpha;

    public static MixedModeFragment newInstance() {
        return new MixedModeFragment();
    }

    /**
     * With apply true it returns at once. Otherwise it puts back the recorded blend when the
     * selection differs by reference, and the stored alpha when the object's differs, refreshing
     * after each change.
     */
    private void revertBlend(boolean apply) {
        if (apply) {
            return;
        }

        if (originalParameters != selectedParameters) {
            mediaObject.setBlendParameters(originalParameters);
            mediaObject.refresh();
        }
        if (mediaObject != null && mediaObject.getAlpha() != alpha) {
            mediaObject.setAlpha(alpha);
            mediaObject.refresh();
        }
    }

    /**
     * Takes the text before the first '@' of toString, so a default toString such as
     * "pkg.Screen@1b6d3586" gives "pkg.Screen". Returns null for a null object, a throwing
     * toString, or text without '@'.
     */
    private String getClassNameOf(Object obj) {
        if (obj == null) {
            return null;
        }

        String str = null;
        try {
            str = obj.toString();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if (null == str) {
            return null;
        }

        // Class name is everything before the @, usually.
        int idx = str.indexOf("@");
        if (idx != -1) {
            return str.substring(0, idx);
        }
        return null;
    }

    /**
     * Both lists must stay in the same order, offset by the "none" cover, because clicks and
     * selectCurrentBlend index one list by the other's position; the adapter must already exist.
     */
    private void fillBlendModes() {
        coverInfos.clear();
        coverInfos.add(new CoverInfo(null, getString(R.string.text_txt_none)).setResId(R.drawable.svg_editor_disable_24dp));
        coverInfos.add(new CoverInfo(assetPath("blend_screen.jpg"), getString(R.string.mixer_txt_blending1)));
        coverInfos.add(new CoverInfo(assetPath("blend_darken.jpg"), getString(R.string.mixer_txt_blending2)));
        coverInfos.add(new CoverInfo(assetPath("blend_overlay.jpg"), getString(R.string.mixer_txt_blending3)));
        coverInfos.add(new CoverInfo(assetPath("blend_multiplay.jpg"), getString(R.string.mixer_txt_blending4)));
        coverInfos.add(new CoverInfo(assetPath("blend_lighten.jpg"), getString(R.string.mixer_txt_blending5)));
        coverInfos.add(new CoverInfo(assetPath("blend_hardlight.jpg"), getString(R.string.mixer_txt_blending6)));
        coverInfos.add(new CoverInfo(assetPath("blend_softlight.jpg"), getString(R.string.mixer_txt_blending7)));
        coverInfos.add(new CoverInfo(assetPath("blend_linearburn.jpg"), getString(R.string.mixer_txt_blending8)));
        coverInfos.add(new CoverInfo(assetPath("blend_colorburn.jpg"), getString(R.string.mixer_txt_blending9)));
        coverInfos.add(new CoverInfo(assetPath("blend_colordodge.jpg"), getString(R.string.mixer_txt_blending10)));

        adapter.setData(coverInfos, 0);

        blendParameterList.clear();
        blendParameterList.add(new BlendParameters.Screen());
        blendParameterList.add(new BlendParameters.Darken());
        blendParameterList.add(new BlendParameters.Overlay());
        blendParameterList.add(new BlendParameters.Multiply());
        blendParameterList.add(new BlendParameters.Lighten());
        blendParameterList.add(new BlendParameters.HardLight());
        blendParameterList.add(new BlendParameters.SoftLight());
        blendParameterList.add(new BlendParameters.LinearBurn());
        blendParameterList.add(new BlendParameters.ColorBurn());
        blendParameterList.add(new BlendParameters.ColorDodge());

    }

    private String assetPath(String name) {
        return "file:///android_asset/mixed_mode/" + name;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PipMixedAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setCheckable(true);
        adapter.setOnItemClickListener(new AdapterItemListener() {
            @Override
            public boolean isShowSeekBar(int pos) {
                return seekBarActive;
            }

            @Override
            public void onItemClickVip(Object o) {
            }

            @Override
            public void onClickDown(int position) {
            }

            @Override
            public void onItemClick(int position, Object obj) {

                // Position 0, or one past the list, leaves null so the object's blend is cleared.
                BlendParameters blendParameters = null;
                if (position > 0 && position <= blendParameterList.size()) {
                    blendParameters = blendParameterList.get(position-1);
                }

                // Only the first click of a showing saves an undo step, labelled with the panel
                // title and type 5.
                if (!wasChanged) {
                    editor.getEditorHandler().onSaveStep(getString(R.string.mixer_txt_blending), 5);
                    wasChanged = true;
                }

                if (mediaObject != null) {
                    // Clicking the entry that is already selected opens the transparency dialog.
                    // The reference check holds because both values come from blendParameterList.
                    // Position 0 is excluded because null would always match null.
                    if (selectedParameters == blendParameters && position != 0) {
                        showAlphaDialog();
                    }
                    selectedParameters = blendParameters;
                    mediaObject.setBlendParameters(blendParameters);
                    mediaObject.refresh();
                }
            }
        });

        fillBlendModes();
        selectCurrentBlend();
        // For edit types 5 and 20 the stored alpha is re-read from the object after selection.
        int lastOpType = editor.getEditorHandler().getEditType();
        if (lastOpType == 5 || lastOpType == 20) {
            alpha = mediaObject.getAlpha();
        }

    }

    @Override
    public boolean handleBack() {
        // Keeps the applied blend and alpha, and reports the back press as consumed.
        confirmBlend();
        return true;
    }

    private void confirmBlend() {
        AgentEvent.report("blending_use");

        // Passing true makes revertBlend return at once, so nothing is restored.
        revertBlend(true);

        editor.exitEdit(false, false);
    }

    /**
     * Matches the object's blend against each list entry by equals or by getClassNameOf text. A
     * match at index i selects position i+1; with no match the "none" entry stays selected. A
     * match at index 6 gives position 7, and only positions above 4 are scrolled to.
     */
    protected void selectCurrentBlend() {
        if (adapter == null || mediaObject == null) {
            return;
        }

        String mediaBlend = getClassNameOf(mediaObject.getBlendParameters());
        int pos = 0;
        for(int i=0; mediaBlend != null && i < blendParameterList.size(); i++) {
            BlendParameters blendParameters = blendParameterList.get(i);
            if (blendParameters.equals(mediaObject.getBlendParameters()) ||
                    mediaBlend.equals(getClassNameOf(blendParameters))) {
                pos = i+1;
                selectedParameters = blendParameterList.get(i);
                originalParameters = selectedParameters;
                break;
            }
        }
        adapter.setSelectedPosition(pos);
        if (pos > 4) {
            recyclerView.scrollToPosition(pos);
        }
    }

    public void bindMedia(MediaObject mediaObject, AlphaFragment.AlphaChangeListener alphaListener) {
        this.mediaObject = mediaObject;
        // Cleared so a blend recorded for an earlier object is not restored onto this one.
        this.originalParameters = null;
        this.selectedParameters = null;
        this.alphaListener = alphaListener;
        seekBarActive = false;
        if (this.mediaObject != null) {
            this.alpha = this.mediaObject.getAlpha();
        }

        selectCurrentBlend();
    }

    public void showAlphaDialog() {
        // Set before the activity check, so the flag is raised even when no dialog appears.
        seekBarActive = true;
        BaseActivity activity = getSafeActivity();
        if(activity == null){
            return;
        }

        seekBarDialog = SeekBarDialog.newInstance(activity);

        FrameLayout mContent = (FrameLayout) activity.getWindow().getDecorView();
        View mLayout = activity.findViewById(R.id.ll_root);
        int height = mContent.getHeight();
        int bottom = mLayout.getBottom();
        // Places the dialog just above this panel: a 2000 px decor, ll_root bottom at 1900 and a
        // 300 px root give y = 300 + 100 = 400.
        int offset = height - bottom;
        int y = mRoot.getHeight() + offset;
        seekBarDialog.show(y);

        // Starts at alpha scaled to the bar, e.g. 0.5 with max 100 gives 50.
        seekBarDialog.init((int) (alpha * seekBarDialog.getMax()), getString(R.string.text_txt_transparent));
        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (alphaListener != null) {
                    // The listener gets the raw progress on every change, whether or not the user
                    // made it.
                    alphaListener.onAlphaChanged(progress, fromUser);
                }

                if (fromUser) {
                    int max = seekBarDialog.getMax();
                    // Turns progress into a fraction, e.g. 30 of 100 gives 0.3; a max of 0 divides
                    // by 100 instead.
                    float percent = 1f * progress / (max == 0 ? 100 : max);
                    pendingAlpha = percent;
                    int lastOpType = editor.getEditorHandler().getEditType();
                    // The object's alpha changes live only for edit types 5 and 20.
                    if ((lastOpType == 5 || lastOpType == 20) &&
                            mediaObject != null) {
                        mediaObject.setAlpha(percent);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses playback while the user drags.
                editor.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return String.valueOf(progress);
            }
        });
        seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                seekBarActive = false;
                // Redraws the items so isShowSeekBar is asked again with the flag cleared.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback, or this cast throws.
        editor = ((EditActivityCallback) context);
    }

    @Override
    public int onBackPressed() {
        if (editor != null) {

            // Restores the recorded blend and alpha, then leaves the edit; -1 is returned on both
            // paths.
            revertBlend(false);

            editor.exitEdit(false,false);

            return -1;
        }

        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mixed_mode, container, false);

        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBlend();
            }
        });

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the undo step only if this showing saved one, then onBackPressed restores
                // the object itself.
                if (wasChanged) {
                    editor.getEditorHandler().revertStep();
                }

                onBackPressed();
            }
        });

        ((TextView)$(R.id.tvBottomTitle)).setText(R.string.mixer_txt_blending);

        initRecyclerView();

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any open dialog so it does not outlive the panel's views.
        Dialog dialog = seekBarDialog;
        if (dialog != null) {
            dialog.dismiss();
            seekBarDialog = null;
        }
        this.alphaListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // The next showing's first click saves a fresh undo step.
            wasChanged = false;
        }
    }
}
