/*
 * Lets the user pick a blend mode for one media object from a horizontal list and adjust that
 * media's alpha through a seek-bar dialog. setMediaData stores the media, clears the blend state,
 * captures its alpha and syncs the list selection. initRecyclerView builds the adapter's covers
 * and a blendTypes list kept in the same order, so one index names both. Each pick is applied to
 * the media and pushed to the editor's video at once. Confirm keeps the live state, while cancel
 * and back call commitBlend(false) to restore the captured blend and alpha.
 */
package com.cylerix.function.mix;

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
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.BlendType;
import com.cylerix.function.AlphaFragment;
import com.cylerix.function.mix.adapter.PipMixedAdapter;
import com.cylerix.edit.EditActivity;
import com.cylerix.model.CoverInfo;
import com.cylerix.view.dialog.SeekBarDialog;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import app.editor.host.EditorView;
import app.editor.host.ItemListener;
import app.editor.host.Toggleable;

/**
 * 混合模式
 */
public class MixedModeFragment extends BaseFragment implements Toggleable {
    /**
     * Set in onAttach by casting the host context, so a host that does not implement EditorView
     * fails there with a ClassCastException.
     */
    public EditorView editor;

    public RecyclerView recyclerView;
    public PipMixedAdapter adapter;

    /**
     * covers and blendTypes are parallel lists: index i of the adapter's covers is resolved to
     * blendTypes.get(i) when an item is picked.
     */
    public ArrayList<CoverInfo> covers = new ArrayList<>();
    public ArrayList<BlendType> blendTypes = new ArrayList<>();

    /**
     * Set on the first pick of a visit and cleared when the fragment is hidden. It gates
     * recordStep so a visit records only one step, and it makes cancel refresh the timeline.
     */
    public boolean modified = false;
    public MediaObject media;
    /**
     * Set by syncSelection only when the media's blend type is found in blendTypes; setMediaData
     * clears it to null first.
     */
    public BlendType originalBlend;
    public BlendType currentBlend;

    /**
     * Captured from the media in setMediaData and initRecyclerView; commitBlend(false) and picking
     * position 0 both restore it.
     */
    public float originalAlpha = 1f;
    public float currentAlpha = 1f;

    /**
     * True while the alpha dialog is open; the adapter reads it through isItemValid to draw the
     * selected item's bar open or closed.
     */
    public boolean seekBarShowing;
    public AlphaFragment.ProgressListener alphaListener;
    public SeekBarDialog seekBarDialog;

    public static MixedModeFragment newInstance() {
        return new MixedModeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mixed_mode, container, false);

        $(R.id.ivSure).setOnClickListener(this::onSureClick);
        $(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.mixer_txt_blending);

        // initRecyclerView reads editor.getTimeline(), so editor must already have been set in
        // onAttach.
        initRecyclerView();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog and the alpha listener are dropped with the view; showAlphaDialog builds a
        // new dialog each time it opens.
        if (seekBarDialog != null) {
            seekBarDialog.dismiss();
            seekBarDialog = null;
        }
        alphaListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Clearing the flag on hide means the next visit records its own step on its first
            // pick.
            modified = false;
        }
    }

    @Override
    public int onBackPressed() {
        if (editor == null) {
            return -1;
        }

        // Back leaves without keeping the change. commitBlend(false) puts the original blend and
        // alpha back.
        commitBlend(false);

        editor.setVisibleState(false, false);
        return -1;
    }

    @Override
    public boolean isEnabled() {
        // Calling isEnabled has a side effect: it keeps the current blend and alpha and closes the
        // panel, then always returns true.
        applyAndExit();
        return true;
    }

    private void onSureClick(View v) {
        applyAndExit();
    }

    public final void applyAndExit() {
        AgentEvent.report("blending_use");
        // commitBlend(true) changes nothing, because both of its branches require commit to be
        // false; picks were already applied live as they were made.
        commitBlend(true);

        editor.setVisibleState(false, false);
    }

    private void onCancelClick(View v) {
        // The timeline is refreshed only if a step was recorded this visit; onBackPressed then
        // restores the original blend and alpha.
        if (modified) {
            editor.getTimeline().refreshTimeline();
        }
        onBackPressed();
    }

    public final void initRecyclerView() {
        recyclerView = (RecyclerView) $(R.id.rv_data);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        adapter = new PipMixedAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setSelectable(true);
        adapter.setListener(new ItemListener() {
            @Override
            public boolean isItemValid(int position) {
                // The answer ignores position and reflects only whether the alpha dialog is open.
                return seekBarShowing;
            }

            @Override
            public void onItemChanged(int position, Object data) {
                // position indexes blendTypes directly, which holds only while loadBlendItems
                // keeps both lists in the same order.
                BlendType item = blendTypes.get(position);
                if (!modified) {
                    // The step is recorded before the first change of a visit, so it holds the
                    // state before any pick.
                    editor.getTimeline().recordStep(getString(R.string.mixer_txt_blending), 5);
                    modified = true;
                }

                if (media != null) {
                    // currentBlend is compared before it is reassigned below, so this fires only
                    // on a second tap of the already active non-None item. Example: with Screen
                    // (index 1) active, tapping index 1 opens the dialog, while tapping index 2
                    // just switches the blend.
                    if (currentBlend == item && position != 0) {
                        showAlphaDialog();
                    }

                    // Index 0 is Normal, shown as the "none" cover; choosing it also drops any
                    // alpha change made this visit.
                    if (position == 0) {
                        // 不透明度重新设定为原来的值
                        media.setAlpha(originalAlpha);
                        currentAlpha = originalAlpha;
                        editor.getEditorVideo().updateMediaObject(media);
                    }

                    currentBlend = item;
                    media.getBlendParams().setBlendType(item);

                    editor.getEditorVideo().updateBlend(media);
                }
            }

            @Override
            public void onItemAdded(Object data) {
            }

            @Override
            public void onItemSelected(int position) {
            }
        });

        // syncSelection looks the media's blend up in blendTypes, so loadBlendItems must fill that
        // list first.
        loadBlendItems();
        syncSelection();

        // For edit types 5 and 20, media must already be set through setMediaData, or getAlpha
        // throws a NullPointerException.
        final int currentMode = editor.getTimeline().getEditMode();
        // Only in these edit modes is alpha read from the media; otherwise currentAlpha takes
        // whatever originalAlpha already holds.
        if (currentMode == 5 || currentMode == 20) {
            originalAlpha = media.getAlpha();
        }
        currentAlpha = originalAlpha;
    }

    public final void commitBlend(boolean commit) {
        // Restores only what differs from the captured values, and does nothing when commit is
        // true. Example: original Normal and alpha 1.0, current Screen and alpha 0.6, so both the
        // blend and the alpha are put back. media must be non-null whenever either value differs.
        if (originalBlend != currentBlend && !commit) {
            // 放弃时还原为原来的，退出什么都不做
            media.getBlendParams().setBlendType(originalBlend);
            editor.getEditorVideo().updateBlend(media);
        }
        if (originalAlpha != currentAlpha && !commit) {
            media.setAlpha(originalAlpha);
            currentAlpha = originalAlpha;
            editor.getEditorVideo().updateMediaObject(media);
        }
    }

    public final void loadBlendItems() {
        covers.clear();
        // Only the first cover has no image path and an explicit drawable resource; the adapter
        // uses those to draw the "none" tile differently.
        covers.add(new CoverInfo(null, getString(R.string.text_txt_none)).setResId(R.drawable.svg_editor_disable_24dp));

        covers.add(new CoverInfo(getAssetUrl("blend_screen.jpg"), getString(R.string.mixer_txt_blending1)));
        covers.add(new CoverInfo(getAssetUrl("blend_darken.jpg"), getString(R.string.mixer_txt_blending2)));
        covers.add(new CoverInfo(getAssetUrl("blend_overlay.jpg"), getString(R.string.mixer_txt_blending3)));
        covers.add(new CoverInfo(getAssetUrl("blend_multiplay.jpg"), getString(R.string.mixer_txt_blending4)));
        covers.add(new CoverInfo(getAssetUrl("blend_lighten.jpg"), getString(R.string.mixer_txt_blending5)));
        covers.add(new CoverInfo(getAssetUrl("blend_hardlight.jpg"), getString(R.string.mixer_txt_blending6)));
        covers.add(new CoverInfo(getAssetUrl("blend_softlight.jpg"), getString(R.string.mixer_txt_blending7)));
        covers.add(new CoverInfo(getAssetUrl("blend_linearburn.jpg"), getString(R.string.mixer_txt_blending8)));
        covers.add(new CoverInfo(getAssetUrl("blend_colorburn.jpg"), getString(R.string.mixer_txt_blending9)));
        covers.add(new CoverInfo(getAssetUrl("blend_colordodge.jpg"), getString(R.string.mixer_txt_blending10)));

        // The adapter copies the list into its own, and selection starts at 0 until syncSelection
        // moves it.
        adapter.setCovers(covers, 0);

        blendTypes.clear();
        // The order must match the covers above exactly: Normal pairs with "none", Screen with
        // blend_screen, and so on.
        blendTypes.add(BlendType.Normal);
        blendTypes.add(BlendType.Screen);
        blendTypes.add(BlendType.Darken);
        blendTypes.add(BlendType.Overlay);
        blendTypes.add(BlendType.Multiply);
        blendTypes.add(BlendType.Lighten);
        blendTypes.add(BlendType.HardLight);
        blendTypes.add(BlendType.SoftLight);
        blendTypes.add(BlendType.LinearBurn);
        blendTypes.add(BlendType.ColorBurn);
        blendTypes.add(BlendType.ColorDodge);
    }

    public final void syncSelection() {
        // Returns before setMediaData has supplied a media; setMediaData calls this again once it
        // has.
        if (adapter == null || media == null) {
            return;
        }

        int selected = 0;
        // The search runs only when the media has a blend type. If none matches, selected stays 0
        // and originalBlend and currentBlend keep their previous values. Example: HardLight is
        // found at index 6.
        for (int i = 0; media.getBlendParams().getBlendType() != null && i < blendTypes.size(); i++) {
            final BlendType item = blendTypes.get(i);
            if (item == media.getBlendParams().getBlendType()) {
                originalBlend = blendTypes.get(i);
                currentBlend = originalBlend;

                selected = i;
                break;
            }
        }

        adapter.setSelectedPosition(selected);

        // 默认放到第一个，从 5 开始滚动到选择项
        if (selected > 4) {
            recyclerView.scrollToPosition(selected);
        }
    }

    public final String getAssetUrl(String path) {
        return "file:///android_asset/mixed_mode/" + path;
    }

    public void setMediaData(MediaObject object, AlphaFragment.ProgressListener listener) {
        media = object;

        // Cleared so that a blend not found by syncSelection leaves no stale value from an earlier
        // media.
        originalBlend = null;
        currentBlend = null;

        alphaListener = listener;
        seekBarShowing = false;

        // With a null object the previous originalAlpha is kept.
        if (object != null) {
            originalAlpha = object.getAlpha();
        }
        currentAlpha = originalAlpha;

        syncSelection();
    }

    public void showAlphaDialog() {
        // The flag is set before the activity check, so it stays true if no activity is available.
        seekBarShowing = true;

        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        seekBarDialog = SeekBarDialog.newInstance(activity);

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // shift is the space below ll_root inside the decor view. Example: decor height 2400 and
        // ll_root bottom 2280 give shift 120; with a fragment height of 600 the dialog is shown at
        // 720.
        int shift = decorView.getHeight() - activity.findViewById(R.id.ll_root).getBottom();
        seekBarDialog.show(mRoot.getHeight() + shift);

        // The start position is currentAlpha scaled to the bar and truncated, e.g. 0.55 × 100
        // gives 55.
        seekBarDialog.init((int) (currentAlpha * seekBarDialog.getMax()), getString(R.string.text_txt_transparent));

        seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The external listener hears every change, including ones set in code; the rest
                // runs only for user drags.
                if (alphaListener != null) {
                    alphaListener.onProgress(i, fromUser);
                }

                if (!fromUser) {
                    return;
                }

                int max = seekBarDialog.getMax();
                // A max of 0 is replaced by 100 to avoid dividing by zero. Example: i = 40 and max
                // = 100 give alpha 0.4.
                float progress = 1.0f * i / (max == 0 ? 100 : max);
                // currentAlpha follows the bar in every mode, but the media itself is only updated
                // in modes 5 and 20.
                currentAlpha = progress;

                final int itemType = editor.getTimeline().getEditMode();
                if (itemType == 5 || itemType == 20) {
                    // 必须有一个媒体，否则 null 异常
                    if (media != null) {
                        media.setAlpha(progress);
                        editor.getEditorVideo().updateMediaObject(media);
                    }
                }
            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return String.valueOf(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                editor.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seekBarDialog.setOnDismissListener(this::onSeekBarDismiss);
    }

    private void onSeekBarDismiss(DialogInterface dialog) {
        // Redrawing the list after the flag is cleared makes the selected tile's bar show its
        // closed state.
        seekBarShowing = false;
        adapter.notifyDataSetChanged();
    }
}
