/*
 * Drives an adjustment panel where sliders set brightness, contrast, saturation, sharpness, white
 * balance and vignette, and the result is previewed live. The working values live in float fields,
 * with NaN meaning unset. pushValuesToParam copies them into the shared IMediaParamImp and
 * loadParamsFromFields copies them back. Edit mode decides where that param object comes from: in
 * mode 1 it is the current scene's first media, in mode 7 a time-ranged FilterInfo, and in mode 5
 * the object given to setMediaObject. applyParams pushes the values and refreshes the matching
 * target. Confirm goes through commitChanges to finishEditing; cancel and back go through
 * onBackPressed, which either undoes a new filter or restores the cloned original.
 */
package com.pelvovik.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.utils.ConfigMng;
import com.pelvovik.R;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtFilterSeekBar;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import base.common.utils.DensityUtils;
import base.common.utils.Logger;
import base.editor.listener.BackPressHandler;
import base.editor.listener.EditActivityCallback;
import base.editor.utils.TimeUtils;

import java.util.List;

public class ToningFragment extends BaseFragment implements View.OnClickListener, BackPressHandler {
    public RadioButton fadeButton;
    public ImageView fadeIcon;
    public RadioButton highlightButton;
    public ImageView highlightIcon;
    public RadioButton toneButton;
    public ImageView toneIcon;
    public EditActivityCallback editorHost;
    public MediaObject mediaObject;
    public ExtFilterSeekBar rangeSeekBar;
    public RadioButton brightnessButton;
    public RadioButton contrastButton;
    public RadioButton saturationButton;
    public RadioButton sharpenButton;
    public RadioButton temperatureButton;
    public RadioButton vignetteButton;
    public ImageView brightnessIcon;
    public ImageView contrastIcon;
    public ImageView saturationIcon;
    public ImageView sharpenIcon;
    public ImageView temperatureIcon;
    public ImageView vignetteIcon;
    /**
     * NaN means unset for this and the five values below; updateIconVisibility treats NaN and each
     * property's neutral value the same way.
     */
    public float brightness = Float.NaN;
    public float contrast = Float.NaN;
    public float saturation = Float.NaN;
    public float sharpness = Float.NaN;
    public float whiteBalance = Float.NaN;
    public float vignette = Float.NaN;
    /**
     * -1 means no vignette; setVignetteValue sets another mode only when vignette is in (0, 1].
     */
    public int vignetteMode = -1;
    /**
     * 0 to 5 select brightness, contrast, saturation, sharpness, white balance and vignette, and 6
     * to 8 are set by the tone, highlight and fade buttons. 100 matches none of these, so onClick
     * skips its double-tap revoke branch.
     */
    public int adjustType = 100;
    public FilterInfo filterInfo;
    /**
     * A clone taken in setEditingFilter. Non-null means an existing filter is being edited, and
     * back then restores its param; null with filterInfo set means a new filter, which back
     * undoes.
     */
    public FilterInfo originalFilterInfo;
    /**
     * Time of the last adjust-button tap; a second tap on the already selected button within 400
     * of it clears that property.
     */
    public long lastClickTime = 0;
    /**
     * Only set in edit mode 1 by loadSceneParam; switchScene nulls it so the next load picks up
     * the new current scene.
     */
    public Scene scene = null;
    /**
     * The param object under edit. It is shared with the media tag or FilterInfo it came from, so
     * setters on it change that owner too.
     */
    public IMediaParamImp mediaParam = null;

    public View tipView;
    public View selectedView;//滑动的时候显示tipView的锚点View
    /**
     * Cleared by prepareEditing; the first slider drag after that saves one undo step, and later
     * drags in the same session do not.
     */
    public boolean isTouching = false;
    /**
     * Set by prepareEditing; onClick runs prepareEditing only while this is false, and resetState
     * clears it when the panel is hidden.
     */
    public boolean isEditing = false;
    /**
     * Set by onBackPressed once it has put the original filter back, so finishEditing then closes
     * without the position check.
     */
    public boolean restored = false;

    /**
     * Snapshot taken by backupParams while the btn_contrast view is pressed; restoreParams copies
     * it back on release.
     */
    public IMediaParamImp savedParam = null;

    public static ToningFragment newInstance() {
        return new ToningFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditActivityCallback) context;
    }

    /**
     * Any touch on the fragment removes the one-shot slider tip before the event is passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        removeTipView();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back-press confirm from the host takes the same path as the confirm icon.
     */
    @Override
    public boolean onConfirm() {
        commitChanges();
        return true;
    }

    public void onConfirmRequested(View view) {
        onConfirmClicked(view);
    }

    public void onCancelRequested(View view) {
        onCancelClicked(view);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_toning, container, false);
        AgentEvent.report("adjust");
        initView();
        bindListeners();
        // restoreState runs after bindListeners because it may call onClick through
        // selectAdjustButton, which needs the slider and buttons in place.
        restoreState();
        return mRoot;
    }

    /**
     * Showing the panel again reloads state just as onCreateView does; hiding it wipes all working
     * values so nothing leaks into the next edit.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AgentEvent.report("adjust");
            restoreState();
        } else {
            resetState();
            removeTipView();
        }
    }

    /**
     * Every view lookup goes through $ on the inflated root, so this must run after mRoot is set
     * in onCreateView.
     */
    public final void initView() {
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.text_txt_adjust);
        rangeSeekBar = $(R.id.sbar_range);
        brightnessIcon = $(R.id.iv_brightness);
        contrastIcon = $(R.id.iv_contrast);
        fadeIcon = $(R.id.iv_fade);
        highlightIcon = $(R.id.iv_hightlight);
        saturationIcon = $(R.id.iv_saturation);
        sharpenIcon = $(R.id.iv_sharpen);
        temperatureIcon = $(R.id.iv_temperature);
        toneIcon = $(R.id.iv_tone);
        vignetteIcon = $(R.id.iv_vignette);
        brightnessButton = $(R.id.btn_brightness);
        contrastButton = $(R.id.btn_contrast);
        fadeButton = $(R.id.btn_fade);
        highlightButton = $(R.id.btn_hightlight);
        saturationButton = $(R.id.btn_saturation);
        sharpenButton = $(R.id.btn_sharpen);
        temperatureButton = $(R.id.btn_temperature);
        toneButton = $(R.id.btn_tone);
        vignetteButton = $(R.id.btn_vignette);
        sizeIconWidths();
    }

    public final void bindListeners() {
        $(R.id.ivSure).setOnClickListener(view -> onConfirmClicked(view));
        $(R.id.ivCancel).setOnClickListener(view -> onCancelClicked(view));
        rangeSeekBar.setSeekBarListener(new ExtFilterSeekBar.SeekBarListener() {
            @Override
            public String getProgressTxt(int process) {
                // For brightness, contrast and saturation the centre at 50 reads as 0, so a
                // progress of 70 shows "20". Other types show the raw progress.
                return String.valueOf(process - getBaseProgress());
            }
        });

        // Programmatic setProgress calls from onClick only place the thumb; values change only
        // when fromUser is true or a touch starts or stops.
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private float lastValue = 0.f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each user drag step converts progress to a 0..1 fraction, stores the mapped
                // value and re-renders the preview. For example, 30 of 100 gives 0.3.
                if(fromUser) {
                    lastValue = 1.0f * progress / seekBar.getMax();
                    setAdjustValue(lastValue);
                    applyParams();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // One undo step per editing session. Mode 1 always saves it; mode 5 saves it only
                // when no mediaObject is attached.
                if (!isTouching) {
                    isTouching = true;

                    if (editorHost.getEditHelper().getEditMode() == 1) {
                        editorHost.getEditHelper().saveStep(getString(R.string.text_txt_adjust), 1);
                    } else if (editorHost.getEditHelper().getEditMode() == 5) {
                        if (mediaObject == null) {
                            editorHost.getEditHelper().saveStep(getString(R.string.text_txt_adjust), 5);
                        }
                    }
                }
                // Marks the slider as hand-changed as soon as dragging begins, even before the
                // value moves.
                rangeSeekBar.setChangedByHand(true);
                setAdjustValue(seekBar.getProgress() * 1f / seekBar.getMax());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores the final value without applyParams; the preview was already updated by
                // the last onProgressChanged.
                lastValue = 1.0f * seekBar.getProgress() / seekBar.getMax();
                setAdjustValue(lastValue);
                showTipPopup(selectedView);
            }
        });
        // While the activity's btn_contrast view is held, the values are cleared and applied,
        // giving an unadjusted preview; release or cancel puts them back. Returning true consumes
        // every touch on that view.
        getActivity().findViewById(R.id.btn_contrast).setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                backupParams();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                restoreParams();
            }
            return true;
        });
        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        sharpenButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        toneButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        $(R.id.btnReset).setOnClickListener(this);
    }

    /**
     * The slider stays hidden until an adjust type is selected. With a filter already being
     * edited, the last adjust type saved by commitChanges is reselected. Otherwise brightness is
     * selected after a 300 delay posted on the brightness button.
     */
    public final void restoreState() {
        rangeSeekBar.setVisibility(View.INVISIBLE);
        if (filterInfo != null) {
            prepareEditing();
            if (mediaParam != null) {
                int paramAdjustType = mediaParam.getAdjustType();
                // -1 or lower means no type was saved, so adjustType keeps its current value.
                if (paramAdjustType > -1) {
                    adjustType = paramAdjustType;
                    selectAdjustButton();
                }
            }
        } else {
            brightnessButton.postDelayed(() -> {
                resetAdjust();
            }, 300);
        }
    }

    /**
     * Puts the panel back to a blank state on hide; the adjustType field is not reset here.
     */
    public final void resetState() {
        originalFilterInfo = null;
        filterInfo = null;
        isEditing = false;
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpness = Float.NaN;
        vignette = Float.NaN;
        whiteBalance = Float.NaN;
        vignetteMode = -1;
        updateIconVisibility();
        rangeSeekBar.setVisibility(View.INVISIBLE);
        brightnessButton.setChecked(false);
        contrastButton.setChecked(false);
        saturationButton.setChecked(false);
        sharpenButton.setChecked(false);
        temperatureButton.setChecked(false);
        vignetteButton.setChecked(false);
        toneButton.setChecked(false);
        highlightButton.setChecked(false);
        fadeButton.setChecked(false);
        hideContrastButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The activity may have no view with this id while detached, so the null activity case is
     * skipped.
     */
    public final void hideContrastButton() {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.btn_contrast).setVisibility(View.GONE);
        }
    }

    /**
     * prepareEditing runs first so mediaParam and the fields are loaded before brightness (type 0)
     * is selected and the slider placed.
     */
    private void resetAdjustType() {
        prepareEditing();
        adjustType = 0;
        selectAdjustButton();
    }

    /**
     * Divisor and multiplier between the slider fraction and stored values. Type 0 always gives 2.
     * Type 1 gives 1 above 1 and otherwise falls through to 2: 1.5 gives 1, while 0.8 or NaN gives
     * 2. Every other type gives 1.
     */
    public float getScaleFactor(float data) {
        switch (adjustType) {
            case 1: {
                if (data > 1.f) {
                    return 1.f;
                }
            }
            // Reached directly for brightness and by fall-through from case 1 when data is at most
            // 1 or NaN.
            case 0:
                return 2.f;
            default:
                return 1.f;
        }
    }

    /**
     * Only the three centred properties have a non-zero base; sharpness, white balance, vignette
     * and types 6 to 8 count up from 0.
     */
    public int getBaseProgress() {
        switch (adjustType) {
            case 0:
            case 1:
            case 2:
                return 50;
            default:
                return 0;
        }
    }

    /**
     * An icon shows only when its property has been moved off neutral. The neutral value is 0 for
     * brightness, sharpness, white balance and vignette, and 1 for contrast and saturation. The
     * fade, highlight and tone icons are not changed here.
     */
    public final void updateIconVisibility() {
        if (Float.isNaN(brightness) || brightness == 0f) {
            brightnessIcon.setVisibility(View.INVISIBLE);
        } else {
            brightnessIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(contrast) || contrast == 1d) {
            contrastIcon.setVisibility(View.INVISIBLE);
        } else {
            contrastIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(saturation) || saturation == 1d) {
            saturationIcon.setVisibility(View.INVISIBLE);
        } else {
            saturationIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(sharpness) || sharpness == 0d) {
            sharpenIcon.setVisibility(View.INVISIBLE);
        } else {
            sharpenIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(whiteBalance) || whiteBalance == 0d) {
            temperatureIcon.setVisibility(View.INVISIBLE);
        } else {
            temperatureIcon.setVisibility(View.VISIBLE);
        }

        if (Float.isNaN(vignette) || vignette == 0d) {
            vignetteIcon.setVisibility(View.INVISIBLE);
        } else {
            vignetteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every path returns -1. With no host, nothing else happens.
     */
    @Override
    public int onBackPressed() {
        if (editorHost == null) {
            return -1;
        }
        // A new filter with no original gets its values cleared, and the step is undone under the
        // current edit mode, with mode 7 reported as 35. The panel then closes through the shared
        // tail below.
        if (originalFilterInfo == null && filterInfo != null) {
            resetParams();
            int mode = editorHost.getEditHelper().getEditMode();
            if (mode == 7) {
                mode = 35;
            }
            editorHost.getEditHelper().undoStep(getString(R.string.index_txt_filter), mode, true);
            editorHost.getEditHelper().refresh();
            editorHost.updatePreview();
        } else if (originalFilterInfo != null && filterInfo != null) {
            mediaParam = originalFilterInfo.getMediaParamImp();

            filterInfo.setMediaParamImp(mediaParam);
            loadParamsFromFields();
            applyParams();
            restored = true;
            finishEditing(false);
            return -1;
        }

        // Reached for a new filter or when no filter is set; the fragment drops its references and
        // closes without saving.
        mediaParam = null;
        filterInfo = null;
        if (editorHost != null)
            editorHost.hideFragment(false, false);
        return -1;
    }

    /**
     * Reset works even where editing is blocked. Any other button needs the current position to be
     * editable, then ensures an editing session and shows the slider before that type is selected.
     */
    @Override
    public void onClick(View view) {
        float baseProgress;
        float scaleProgress;

        int id = view.getId();

        if (id == R.id.btnReset) {
            resetParams();
            return;
        }
        if (!editorHost.canEdit(editorHost.getCurrentPosition(false))) {
            return;
        }
        if (!isEditing)
            prepareEditing();
        rangeSeekBar.setVisibility(View.VISIBLE);
        selectedView = view;
        // Each of the six slider buttons follows one pattern. Tapping the selected button with a
        // non-neutral value does nothing unless the previous tap was within 400, in which case the
        // value is cleared, applied and a toast shown, and the button is reselected at centre.
        // Otherwise the type is selected and the thumb placed from the stored value.
        if (id == R.id.btn_brightness) {
            if (adjustType == 0) {
                if (Float.isNaN(brightness) || brightness == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 400) {
                    brightness = Float.NaN;
                    applyParams();
                    onToast(getString(R.string.index_txt_revoke, getString(R.string.adjust_txt_adjust1)), Gravity.BOTTOM);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustType = 0;
            rangeSeekBar.setDefaultValue(50);
            // The reverse of setAdjustValue case 0, with factor 2 because adjustType is already 0:
            // brightness 0.25 gives (0.5 + 1) / 2 = 0.75 of max. NaN gives NaN, which the next
            // check turns into the centre.
            scaleProgress = rangeSeekBar.getMax() * (brightness * getScaleFactor(brightness) + 1f) / 2f;
            if (Float.isNaN(scaleProgress)) {
                scaleProgress = rangeSeekBar.getMax() / 2f;
                rangeSeekBar.setChangedByHand(false);
            } else {
                rangeSeekBar.setChangedByHand(true);
            }
            rangeSeekBar.setProgress((int) scaleProgress);
        } else if (id == R.id.btn_contrast) {

            if (adjustType == 1) {
                if (Float.isNaN(contrast) || contrast == 1d) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 400) {
                    contrast = Float.NaN;
                    applyParams();
                    onToast(getString(R.string.index_txt_revoke, getString(R.string.adjust_txt_adjust2)), Gravity.BOTTOM);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustType = 1;
            rangeSeekBar.setDefaultValue(50);
            // Unset contrast places the thumb at the middle; a set value above 1 maps straight to
            // value / 2 of max, so 1.5 gives 0.75 of max.
            if (Float.isNaN(contrast)) {
                rangeSeekBar.setChangedByHand(false);
                rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * 1f / 2f));
            } else {
                rangeSeekBar.setChangedByHand(true);
                float value = contrast;
                if (getScaleFactor(contrast) != 1f) {
                    // At or below 1, the stored contrast is mapped back to the lower half of the
                    // slider, the reverse of setAdjustValue case 1: 0.75 gives 0.5. Only a local
                    // copy changes; the contrast field keeps its value.
                    value = contrast - (1 - contrast);
                }
                rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * value / 2f));
            }
        } else if (id == R.id.btn_saturation) {

            if (adjustType == 2) {
                if (Float.isNaN(saturation) || saturation == 1d) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 400) {
                    saturation = Float.NaN;
                    applyParams();
                    onToast(getString(R.string.index_txt_revoke, getString(R.string.adjust_txt_adjust3)), Gravity.BOTTOM);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustType = 2;
            baseProgress = 1.0f;
            rangeSeekBar.setDefaultValue(50);
            if (Float.isNaN(saturation)) {
                rangeSeekBar.setChangedByHand(false);
                rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * baseProgress / 2f));
            } else {
                rangeSeekBar.setChangedByHand(true);
                // Saturation runs 0..2 with 1 at the centre, so 1.5 places the thumb at 0.75 of
                // max.
                rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * saturation / 2f));
            }
        } else if (id == R.id.btn_sharpen) {

            if (adjustType == 3) {
                if (Float.isNaN(sharpness) || sharpness == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 400) {
                    sharpness = Float.NaN;
                    applyParams();
                    onToast(getString(R.string.index_txt_revoke, getString(R.string.adjust_txt_adjust4)), Gravity.BOTTOM);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustType = 3;
            rangeSeekBar.setDefaultValue(0);
            if (Float.isNaN(sharpness))
                rangeSeekBar.setChangedByHand(false);
            else
                rangeSeekBar.setChangedByHand(true);
            // Casting NaN to int gives 0 in Java, so unset sharpness places the thumb at the
            // start; this is also true for white balance and vignette below.
            rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * sharpness));
        } else if (id == R.id.btn_temperature) {
            if (adjustType == 4) {
                if (Float.isNaN(whiteBalance) || whiteBalance == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 400) {
                    whiteBalance = Float.NaN;
                    applyParams();
                    onToast(getString(R.string.index_txt_revoke, getString(R.string.adjust_txt_adjust5)), Gravity.BOTTOM);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustType = 4;
            rangeSeekBar.setDefaultValue(0);
            if (Float.isNaN(whiteBalance))
                rangeSeekBar.setChangedByHand(false);
            else
                rangeSeekBar.setChangedByHand(true);
            rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * whiteBalance));
        } else if (id == R.id.btn_vignette) {
            if (adjustType == 5) {
                if (Float.isNaN(vignette) || vignette == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime < 400) {
                    vignetteMode = -1;
                    vignette = Float.NaN;
                    applyParams();
                    onToast(getString(R.string.index_txt_revoke, getString(R.string.adjust_txt_adjust6)), Gravity.BOTTOM);
                } else {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();
            adjustType = 5;
            rangeSeekBar.setDefaultValue(0);
            // Vignette counts as hand-changed by its mode rather than by NaN, since
            // setVignetteValue sets -1 for 0 as well.
            if (-1 != vignetteMode)
                rangeSeekBar.setChangedByHand(true);
            else
                rangeSeekBar.setChangedByHand(false);
            rangeSeekBar.setProgress((int) (rangeSeekBar.getMax() * vignette));
        } else if (id == R.id.btn_fade) {
            adjustType = 8;
        } else if (id == R.id.btn_hightlight) {
            adjustType = 7;
        } else if (id == R.id.btn_tone) {
            adjustType = 6;
        }
    }

    /**
     * clearParams also moves the slider back to the current type's centre before the preview is
     * redrawn.
     */
    public final void resetParams() {
        clearParams();
        applyParams();
    }

    /**
     * Saving needs the current position to be editable unless a restore just happened; otherwise
     * the edit is abandoned through onBackPressed. cancel is only passed on to updateFilter.
     */
    public final void finishEditing(boolean cancel) {
        if (restored || editorHost.canEdit(editorHost.getCurrentPosition(false))) {
            restored = false;
            // The apply-to-all checkbox is shown only by prepareEditing in mode 1. When checked,
            // the current mediaParam object is set on the first media of every scene, with a
            // VideoOb tag created where none exists, and each media's filters are rebuilt.
            if ($(R.id.cbToningAll).getVisibility() == View.VISIBLE) {
                if (((CheckBox) $(R.id.cbToningAll)).isChecked()) {
                    List<Scene> sceneList = editorHost.getSceneList();
                    Scene scene;
                    for (int i = 0; i < sceneList.size(); i++) {
                        scene = sceneList.get(i);

                        Object tag = scene.getAllMedia().get(0).getTag();
                        if (tag != null) {
                            ((VideoOb) tag).setMediaParamImp(mediaParam);
                        } else {
                            VideoOb videoOb = new VideoOb(scene.getAllMedia().get(0));
                            videoOb.setMediaParamImp(mediaParam);
                            scene.getAllMedia().get(0).setTag(videoOb);
                        }
                        applySkinBeautyFilters(scene.getAllMedia().get(0));

                    }

                }
            }
            // A ranged filter gets the final param before the host updates it. References are then
            // dropped so the next open starts fresh.
            if (filterInfo != null) {
                filterInfo.setMediaParamImp(mediaParam);
                editorHost.getEditHelper().updateFilter(filterInfo, cancel);
            }

            mediaParam = null;
            filterInfo = null;

            editorHost.hideFragment(false, false);
        } else {
            onBackPressed();
        }
    }

    /**
     * Saving adjustType into the param lets restoreState reselect the same button next time.
     */
    public final void commitChanges() {
        if (mediaParam != null) {
            mediaParam.setAdjustType(adjustType);
        }

        // Usage is reported for a new filter, or when an edited filter's id differs from its
        // original's; an unchanged existing filter is not reported.
        if (filterInfo == null || originalFilterInfo != null) {
            if (originalFilterInfo != null && filterInfo != null && originalFilterInfo.getId() != filterInfo.getId())
                AgentEvent.report("adjust_use");
        } else {
            AgentEvent.report("adjust_use");
        }
        finishEditing(false);
    }

    /**
     * Null only clears the reference. Before the view exists (slider still null) the object is
     * only stored; afterwards its param is attached or created and loaded into the fields.
     */
    public void setMediaObject(MediaObject _mediaObject) {
        if (_mediaObject == null) {
            mediaObject = null;
            return;
        } else
            mediaObject = _mediaObject;
        if (rangeSeekBar != null) {
            ensureMediaParam();
            loadParamsFromFields();
        }
    }

    /**
     * Only mode 1 follows scene changes. scene is nulled so loadSceneParam fetches the new current
     * scene, then the fields, icons and slider are refreshed from its param.
     */
    @Override
    public void switchScene() {
        if (editorHost.getEditHelper().getEditMode() == 1) {
            scene = null;
            if (editorHost != null) {
                loadSceneParam();
                loadParamsFromFields();
                updateIconVisibility();
                selectAdjustButton();
            }
        }
    }

    /**
     * Writes every working value into mediaParam, NaN included; with no mediaParam the values stay
     * local.
     */
    public final void pushValuesToParam() {
        if (mediaParam != null) {
            mediaParam.setBrightness(brightness);
            mediaParam.setContrast(contrast);
            mediaParam.setSaturation(saturation);
            mediaParam.setSharpness(sharpness);
            mediaParam.setWhiteBalance(whiteBalance);
            mediaParam.setVignette(vignette);
            mediaParam.setVignetteMode(vignetteMode);
        }
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    private void onConfirmClicked(View view) {
        commitChanges();
    }

    /**
     * Replaces the media's filter list with one built from mediaParam, plus any SkinBeauty configs
     * the media already had, so skin beauty survives an adjustment.
     */
    public final void applySkinBeautyFilters(MediaObject mediaObject) {
        if (mediaObject == null)
            return;
        List<VisualFilterConfig> list = TimeUtils.getFilterList(mediaParam);
        try {
            List<VisualFilterConfig> filters = mediaObject.getFilterList();
            if (filters != null) {
                for (VisualFilterConfig config : filters) {
                    if (config instanceof VisualFilterConfig.SkinBeauty) {
                        list.add(config);
                    }
                }
            }
            // An InvalidArgumentException here is only printed; the panel carries on.
            mediaObject.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示滑动的当前数值提示框
     *
     * @param clickView 点击的按钮锚点
     */
    public void showTipPopup(View clickView) {
        // The tip appears at most once: the flag defaults to true and showTipView stores false.
        if (!ConfigMng.getInstance().getBoolean("key_is_show_toning_tip", true)) {
            return;
        }
        if (tipView == null) {
            // Inflated once and kept until removeTipView clears it.
            View tipsView = LayoutInflater.from(getSafeActivity()).inflate(R.layout.layout_pop_common_center_tips, null);
            tipView = tipsView;
            TextView txtTips = tipsView.findViewById(R.id.tv_tip);
            txtTips.setText(R.string.index_txt_guide3);
        }
        // Posting with a 100 delay lets the slider release finish before the tip is added over the
        // window's decor view.
        FrameLayout rootView = (FrameLayout) getSafeActivity().getWindow().getDecorView();
        rootView.postDelayed(() -> showTip(rootView, clickView), 100);
    }

    /**
     * Posted target for showTipPopup; it forwards to the private layout routine.
     */
    public void showTip(FrameLayout rootView, View clickView) {
        showTipView(rootView, clickView);
    }

    /**
     * 显示tip
     *
     * @param rootView      FrameLayout设置全屏点击
     * @param anchorView    锚点
     */
    private void showTipView(FrameLayout rootView, View anchorView) {
        // Turns the flag off before layout, so a failure below still prevents a second showing.
        ConfigMng.getInstance().putBoolean("key_is_show_toning_tip", false);
        ConfigMng.getInstance().commit();
        try {
            // Layout is done only when the tip is not already a child of the root, so repeated
            // stops do not add it twice.
            if (rootView.indexOfChild(tipView) == -1) {
                tipView.setPadding(0, 0, 0, 0);
                tipView.findViewById(R.id.tv_liner).getLayoutParams().height = DensityUtils.dip2px(63);
                LinearLayout.LayoutParams viewLinerParams = (LinearLayout.LayoutParams) tipView.findViewById(R.id.view_liner).getLayoutParams();
                viewLinerParams.gravity = Gravity.LEFT;
                // Centres the pointer line on the anchor using its left within its parent: a left
                // of 200 and width 100 gives 250 minus 8dp.
                viewLinerParams.leftMargin = anchorView.getLeft() + anchorView.getWidth() / 2 - DensityUtils.dip2px(8);
                LinearLayout.LayoutParams tvTipParams = (LinearLayout.LayoutParams) tipView.findViewById(R.id.tv_tip).getLayoutParams();
                // Text hugs the side of the screen the pointer is on, with a 6dp margin.
                if (viewLinerParams.leftMargin < DensityUtils.getScreenWidth() / 2) {
                    tvTipParams.gravity = Gravity.LEFT;
                    tvTipParams.leftMargin = DensityUtils.dip2px(6);
                } else {
                    tvTipParams.gravity = Gravity.RIGHT;
                    tvTipParams.rightMargin = DensityUtils.dip2px(6);
                }

                View llRoot = getSafeActivity().findViewById(R.id.ll_root);

                // Height runs from the anchor's bottom to ll_root's bottom less 10dp; -1, used
                // when no anchor is given, equals MATCH_PARENT.
                int height = -1;
                if (anchorView != null) {
                    height = llRoot.getBottom() - anchorView.getBottom()
                            - DensityUtils.dip2px(10);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                rootView.addView(tipView, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call before any tip exists or after the fragment detaches; nulling tipView makes the
     * next showTipPopup inflate a new one.
     */
    public final void removeTipView() {
        if (getSafeActivity() == null) {
            return;
        }
        FrameLayout rootView = (FrameLayout) getSafeActivity().getWindow().getDecorView();
        try {
            // removeView failures are only printed.
            if (tipView != null) {
                rootView.removeView(tipView);
                tipView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an editing session: the next drag will save an undo step, the btn_contrast view is
     * shown, and mediaParam is chosen by edit mode. Then the fields are loaded, the slider is
     * hidden until a type is picked, and the icons are refreshed. In other modes mediaParam is
     * left as it was.
     */
    public final void prepareEditing() {
        isTouching = false;
        isEditing = true;
        showContrastTip();
        if (editorHost.getEditHelper().getEditMode() == 1) {
            loadSceneParam();

            $(R.id.line).setVisibility(View.VISIBLE);
            $(R.id.cbToningAll).setVisibility(View.VISIBLE);
        } else if (editorHost.getEditHelper().getEditMode() == 7) {
            $(R.id.line).setVisibility(View.GONE);
            $(R.id.cbToningAll).setVisibility(View.GONE);
            if (filterInfo == null) {
                mediaParam = new IMediaParamImp();
                filterInfo = new FilterInfo(mediaParam, editorHost.getCurrentPosition(false), Math.min(editorHost.getCurrentPosition(false) + 3000, editorHost.getDuration() - editorHost.getEditHelper().getEndOffset()));
                filterInfo.setMode(7);
                editorHost.getEditHelper().addFilter(filterInfo);
            } else {
                mediaParam = filterInfo.getMediaParamImp();
            }
        } else if (editorHost.getEditHelper().getEditMode() == 5) {
            ensureMediaParam();
            $(R.id.line).setVisibility(View.GONE);
            $(R.id.cbToningAll).setVisibility(View.GONE);
        }
        // Loads from whatever mediaParam now holds; if it is null every field becomes NaN.
        loadParamsFromFields();
        rangeSeekBar.setVisibility(View.INVISIBLE);
        updateIconVisibility();
    }

    /**
     * Each icon and button gets one sixth of the screen width, so 1080 px gives 180 px each.
     */
    public final void sizeIconWidths() {
        int width = DensityUtils.getScreenWidth() / 6;
        brightnessIcon.getLayoutParams().width = width;
        contrastIcon.getLayoutParams().width = width;
        fadeIcon.getLayoutParams().width = width;
        highlightIcon.getLayoutParams().width = width;
        saturationIcon.getLayoutParams().width = width;
        sharpenIcon.getLayoutParams().width = width;
        temperatureIcon.getLayoutParams().width = width;
        toneIcon.getLayoutParams().width = width;
        vignetteIcon.getLayoutParams().width = width;

        brightnessButton.getLayoutParams().width = width;
        contrastButton.getLayoutParams().width = width;
        fadeButton.getLayoutParams().width = width;
        highlightButton.getLayoutParams().width = width;
        saturationButton.getLayoutParams().width = width;
        sharpenButton.getLayoutParams().width = width;
        temperatureButton.getLayoutParams().width = width;
        toneButton.getLayoutParams().width = width;
        vignetteButton.getLayoutParams().width = width;
    }

    /**
     * Gives mediaParam the param stored in the media's VideoOb tag, creating and attaching one
     * when missing. A tag that is not a VideoOb, null included, is replaced by a new VideoOb. Does
     * nothing without a mediaObject.
     */
    public final void ensureMediaParam() {
        if(mediaObject == null)
            return;
        Object data = mediaObject.getTag();
        if (data instanceof VideoOb) {// 从媒体上获取画面调节数据
            VideoOb videoOb = (VideoOb) data;
            mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(mediaObject);
            videoOb.setMediaParamImp(mediaParam);
            mediaObject.setTag(videoOb);
        }
    }

    /**
     * The same lookup as ensureMediaParam, applied to the first media of the host's current scene;
     * that scene is also kept in scene for applyParams.
     */
    public final void loadSceneParam() {
        scene = editorHost.getCurrentScene();
        Object data = scene.getAllMedia().get(0).getTag();
        if (data instanceof VideoOb) {// 从媒体上获取画面调节数据
            VideoOb videoOb = (VideoOb) data;
            mediaParam = videoOb.getMediaParamImp();
            if (mediaParam == null) {
                mediaParam = new IMediaParamImp();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else {
            mediaParam = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(scene.getAllMedia().get(0));
            videoOb.setMediaParamImp(mediaParam);
            scene.getAllMedia().get(0).setTag(videoOb);
        }
    }

    /**
     * The clone keeps the pre-edit param for onBackPressed to restore. filterInfo must not be
     * null.
     */
    public void setEditingFilter(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        this.originalFilterInfo = filterInfo.clone();
    }

    public void resetAdjust() {
        resetAdjustType();
    }

    /**
     * Pushes the fields into mediaParam and redraws the target for the current edit mode. Icons
     * are refreshed in every mode, including modes not listed.
     */
    public final void applyParams() {
        if (editorHost.getEditHelper().getEditMode() == 1) {
            // A scene switch nulls scene, so it is loaded again here on demand.
            if (scene == null) {
                loadSceneParam();
            }
            pushValuesToParam();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            applySkinBeautyFilters(mediaObject);
            editorHost.refreshScene();
            // Re-sets the param on the tag so the scene's first media points at the edited object.
            if (mediaObject.getTag() instanceof VideoOb) {
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                videoOb.setMediaParamImp(mediaParam);
            }
        } else if (editorHost.getEditHelper().getEditMode() == 7) {
            pushValuesToParam();
            editorHost.refreshFilter();
        } else if (editorHost.getEditHelper().getEditMode() == 5) {
            if (mediaObject == null) {
                return;
            }
            pushValuesToParam();
            applySkinBeautyFilters(mediaObject);
        }

        updateIconVisibility();
    }

    /**
     * Keeps a copy of the current param and then shows an unadjusted preview; without a mediaParam
     * nothing is saved or cleared.
     */
    public void backupParams(){
        if(mediaParam != null) {
            savedParam = mediaParam.clone();
            resetParams();
        }
    }

    /**
     * With no snapshot, only the current type is reselected and the current fields are reapplied.
     */
    public void restoreParams() {
        if(savedParam != null) {
            brightness = savedParam.getBrightness();
            contrast = savedParam.getContrast();
            saturation = savedParam.getSaturation();
            sharpness = savedParam.getSharpness();
            vignette = savedParam.getVignette();
            whiteBalance = savedParam.getWhiteBalance();
            vignetteMode = savedParam.getVignetteMode();
        }
        selectAdjustButton();
        applyParams();
    }

    /**
     * Clears only the fields; mediaParam keeps its old values until the next pushValuesToParam.
     */
    public final void clearParams() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpness = Float.NaN;
        vignette = Float.NaN;
        whiteBalance = Float.NaN;
        vignetteMode = -1;
        selectAdjustButton();
    }

    /**
     * Selects the button for adjustType through onClick. Setting 100 first stops onClick treating
     * it as a repeat tap. If editing is blocked at the current position, onClick returns early and
     * adjustType stays 100. Types 6 to 8 and 100 select nothing.
     */
    public final void selectAdjustButton() {
        if (adjustType == 0) {
            adjustType = 100;
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (adjustType == 1) {
            adjustType = 100;
            onClick(contrastButton);
            contrastButton.setChecked(true);
        } else if (adjustType == 2) {
            adjustType = 100;
            onClick(saturationButton);
            saturationButton.setChecked(true);
        } else if (adjustType == 3) {
            adjustType = 100;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (adjustType == 4) {
            adjustType = 100;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (adjustType == 5) {
            adjustType = 100;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        }
    }

    /**
     * Fields mirror mediaParam exactly; with no param they all go to unset.
     */
    public final void loadParamsFromFields() {
        if (mediaParam != null) {
            brightness = mediaParam.getBrightness();
            contrast = mediaParam.getContrast();
            saturation = mediaParam.getSaturation();
            sharpness = mediaParam.getSharpness();
            vignette = mediaParam.getVignette();
            whiteBalance = mediaParam.getWhiteBalance();
            vignetteMode = mediaParam.getVignetteMode();
        } else {
            brightness = Float.NaN;
            contrast = Float.NaN;
            saturation = Float.NaN;
            sharpness = Float.NaN;
            vignette = Float.NaN;
            whiteBalance = Float.NaN;
            vignetteMode = -1;
        }
    }

    /**
     * Maps a 0..1 slider fraction into the field for adjustType and returns the string id for that
     * property; any type outside 0 to 5 changes nothing and returns the brightness id.
     */
    public final int setAdjustValue(float progress) {
        int resId = R.string.filter_config_brightness;
        switch (adjustType) {
            case 0:
                brightness = (2 * progress - 1) / getScaleFactor(progress);
                resId = R.string.filter_config_brightness;
                break;
            // The upper half maps linearly: 0.75 gives 1.5. At or below 1, the lower half is
            // squeezed into 0.5..1: 0.25 gives 0.5, then 0.5 + 0.25 = 0.75, and 0 gives 0.5.
            case 1:
                contrast = progress * 2;
                if (getScaleFactor(contrast) != 1f) {
                    contrast = contrast + (1 - contrast) / 2f;
                }
                Logger.e("mContrast:" + contrast + " value:" + progress);
                resId = R.string.filter_config_contrast;
                break;
            case 2:
                saturation = progress * 2;
                resId = R.string.filter_config_saturation;
                break;
            case 3:
                sharpness = progress;
                resId = R.string.filter_config_sharpness;
                break;
            case 4:
                whiteBalance = progress;
                resId = R.string.filter_config_white_balance;
                break;
            case 5:
                setVignetteValue(progress);
                resId = R.string.filter_config_vignette;
                break;
        }
        return resId;
    }

    public final void showContrastTip() {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.btn_contrast).setVisibility(View.VISIBLE);
            checkTipsShow(R.string.index_txt_tips17, DensityUtils.dip2px(5), "key_is_show_contrast_tip", true);
        }
    }

    /**
     * Takes the fraction as is; a vignette of 0 or outside (0, 1] turns the vignette mode off.
     */
    public final void setVignetteValue(float progress) {
        vignette = progress;
        if (vignette > 0f && vignette <= 1f) {
            vignetteMode = 65553;
        } else {
            vignetteMode = -1;
        }
    }
}
