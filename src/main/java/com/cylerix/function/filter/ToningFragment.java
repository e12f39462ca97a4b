/*
 * Edits one AdjustObject holding brightness, contrast, saturation, sharpen, temperature and
 * vignette values, and pushes each change to the host editor for preview. The timeline's edit mode
 * decides where that object lives: in mode 1 it is the current scene's first media object's
 * adjust, in mode 7 it belongs to a FilterInfo on the timeline, and in mode 5 it belongs to the
 * media object given by setMediaObject. prepareAdjust loads the object and onClick picks the
 * parameter. Seek bar drags then run applyValue and commitAdjust. onConfirm and finishEdit keep
 * the edit, while onBackPressed restores the backup or saved copy, or resets to defaults. onAttach
 * must run before onCreateView, because every path reads activity.
 */
package com.cylerix.function.filter;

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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.AdjustObject;
import com.cylerix.core.models.type.AdjustType;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.model.FilterInfo;
import com.cylerix.view.ExtFilterSeekBar;

import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;

public class ToningFragment extends BaseFragment implements View.OnClickListener, Toggleable {
    /**
     * Filter edited in mode 7. prepareAdjust creates and adds one when it is null. finishEdit and
     * onBackPressed write adjust back into it and then clear it.
     */
    public FilterInfo currentFilter;
    /**
     * Clone taken in setFilterInfo. onBackPressed puts its adjust object back, and onConfirm
     * compares its id with currentFilter's to decide whether to report a use.
     */
    public FilterInfo backupFilter;
    /**
     * Parameter the seek bar writes, or null when none is picked. selectCheckedButton nulls it
     * before calling onClick, so that onAdjustSelected treats the call as a fresh selection.
     */
    public AdjustType currentType = null;
    /**
     * Time of the last selection or repeat tap. A second tap on the same parameter within 400 ms
     * of it resets that parameter.
     */
    public long lastChangeTime = 0;
    /**
     * Scene whose first media object holds adjust in mode 1. It is set by loadSceneAdjust, and
     * switchScene clears it.
     */
    public Scene currentScene = null;
    /**
     * Working object. loadSceneAdjust and loadMediaAdjust assign the media's own instance here, so
     * setters called on it change that media directly.
     */
    public AdjustObject adjust;
    /**
     * Copy of the scene's adjust, taken only when it was not default at load. onBackPressed puts
     * it back in place of the edit.
     */
    public AdjustObject savedAdjust;
    public boolean isTracking = false;
    /**
     * Set by prepareAdjust and cleared by clearState. onClick runs prepareAdjust lazily while it
     * is false.
     */
    public boolean adjustStarted = false;
    /**
     * Set by onBackPressed once it has put the old adjust back, so finishEdit then closes without
     * the position check.
     */
    public boolean restored = false;
    public MediaObject mediaObject;
    /**
     * Copy taken by beginPreview while the contrast button is held. endPreview swaps it back in.
     */
    public AdjustObject pendingAdjust = null;
    /**
     * Last clicked parameter button, which onStopTrackingTouch uses as the anchor for the guide
     * tip.
     */
    public View selectedView;
    public ImageView brightnessIcon;
    public ImageView contrastIcon;
    public ImageView ivFade;
    public ImageView highlightIcon;
    public ImageView saturationIcon;
    public ImageView sharpenIcon;
    public ImageView temperatureIcon;
    public ImageView toneIcon;
    public ImageView vignetteIcon;
    public RadioButton brightnessButton;
    public RadioButton contrastButton;
    public RadioButton fadeButton;
    public RadioButton highlightButton;
    public RadioButton saturationButton;
    public RadioButton sharpenButton;
    public RadioButton temperatureButton;
    public RadioButton toneButton;
    public RadioButton vignetteButton;
    public ExtFilterSeekBar seekBar;
    public View tipView;
    /**
     * Host screen, cast from the context in onAttach.
     */
    public EditorView activity;

    public static ToningFragment newInstance() {
        return new ToningFragment();
    }

    @Override
    public boolean isEnabled() {
        // Asking this commits the current edit through onConfirm and closes the panel, so it has
        // side effects and always returns true.
        onConfirm();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch inside the fragment removes the guide tip before the event is passed on.
        hideTips();
        return super.dispatchTouchEvent(ev);
    }

    public final void commitAdjust() {
        // Pushes adjust to the editor in the way each mode needs. Any other mode only refreshes
        // the icons.
        if (activity.getTimeline().getEditMode() == 1) {
            if (currentScene == null) {
                // With no scene loaded, loadSceneAdjust runs first, which also replaces adjust
                // with the scene's stored object.
                loadSceneAdjust();
            }
            MediaObject mediaObject = currentScene.firstMediaObject();
            // Stores the working object on the media so that updateAdjust and onRefresh render it.
            mediaObject.setAdjustObject(adjust);
            applyMediaToEditor(mediaObject);
            activity.onRefresh();
        } else if (activity.getTimeline().getEditMode() == 7) {
            if (adjust != null) {
                // A mode 7 filter is pushed as an adjust object, not through a media object.
                activity.getEditorVideo().updateAdjustObject(adjust);
            }
        } else if (activity.getTimeline().getEditMode() == 5) {
            if (mediaObject == null) {
                return;
            }
            // mediaObject is only re-rendered here. loadMediaAdjust or endPreview has already
            // given it the adjust instance.
            applyMediaToEditor(mediaObject);
        }
        // Runs after every commit, so the dots under the buttons follow the values.
        updateIconVisibility();
    }

    public void beginPreview() {
        // Pressing the contrast button copies the current values, then confirmAdjust resets adjust
        // to defaults and commits. The preview shows the unadjusted image until endPreview
        // restores the copy.
        if (adjust != null) {
            pendingAdjust = adjust.copy();
            confirmAdjust();
        }
    }

    public final void initView() {
        // Must run before bindListeners, which uses seekBar. sizeButtons at the end needs every
        // icon and button found first.
        TextView tvBottomTitle = (TextView) $(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.text_txt_adjust);
        seekBar = (ExtFilterSeekBar) $(R.id.sbar_range);
        brightnessIcon = (ImageView) $(R.id.iv_brightness);
        contrastIcon = (ImageView) $(R.id.iv_contrast);
        ivFade = (ImageView) $(R.id.iv_fade);
        highlightIcon = (ImageView) $(R.id.iv_hightlight);
        saturationIcon = (ImageView) $(R.id.iv_saturation);
        sharpenIcon = (ImageView) $(R.id.iv_sharpen);
        temperatureIcon = (ImageView) $(R.id.iv_temperature);
        toneIcon = (ImageView) $(R.id.iv_tone);
        vignetteIcon = (ImageView) $(R.id.iv_vignette);

        brightnessButton = (RadioButton) $(R.id.btn_brightness);
        contrastButton = (RadioButton) $(R.id.btn_contrast);
        fadeButton = (RadioButton) $(R.id.btn_fade);
        highlightButton = (RadioButton) $(R.id.btn_hightlight);
        saturationButton = (RadioButton) $(R.id.btn_saturation);
        sharpenButton = (RadioButton) $(R.id.btn_sharpen);
        temperatureButton = (RadioButton) $(R.id.btn_temperature);
        toneButton = (RadioButton) $(R.id.btn_tone);
        vignetteButton = (RadioButton) $(R.id.btn_vignette);
        sizeButtons();
    }

    public final void bindListeners() {
        $(R.id.ivSure).setOnClickListener(v -> onSureClicked(v));
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClicked(v));
        // The label shows the progress shifted by getBaseValue, so centred parameters read as
        // signed offsets.
        seekBar.setSeekBarListener(progress -> {
            return formatProgress(progress);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress as a fraction of the maximum: progress 30 with max 100 gives 0.3.
            public float progressRatio = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from onAdjustSelected arrive with fromUser false,
                // so loading a value into the bar never writes it back.
                if (fromUser) {
                    progressRatio = progress * 1.0f / seekBar.getMax();
                    applyValue(progressRatio);
                    // Each drag step is committed at once, so the preview follows the finger.
                    commitAdjust();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isTracking lets only the first drag after prepareAdjust record an undo step;
                // later drags in the same session record none. In mode 5 the step is recorded only
                // when a media object is set.
                if (!isTracking) {
                    isTracking = true;
                    if (activity.getTimeline().getEditMode() == 1) {
                        activity.getTimeline().recordStep(getString(R.string.text_txt_adjust), 1);
                    } else if (activity.getTimeline().getEditMode() == 5) {
                        if (mediaObject != null) {
                            activity.getTimeline().recordStep(getString(R.string.text_txt_adjust), 5);
                        }
                    }
                }
                // Applies the current position as soon as touch starts, before any movement. The
                // last commit came from onProgressChanged.
                applyValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final position is applied again, without a commit. Then the one-time guide
                // tip is shown above the selected button.
                progressRatio = seekBar.getProgress() * 1.0f / seekBar.getMax();
                applyValue(progressRatio);
                showGuideTip(selectedView);
            }
        });
        // This listener is set on the view with this id in the activity's hierarchy. Returning
        // true consumes the whole gesture: down starts the preview and up or cancel ends it.
        getActivity().findViewById(R.id.btn_contrast).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    beginPreview();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endPreview();
                }
                return true;
            }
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
        // The reset button goes through onClick, which handles it before the position check.
        $(R.id.btnReset).setOnClickListener(this);
    }

    private void onSureClicked(View view) {
        onConfirm();
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    private String formatProgress(int progress) {
        // Brightness at progress 70 gives base 50, so the label reads "20". Vignette at progress
        // 70 gives base 0, so it reads "70".
        return String.valueOf(progress - getBaseValue());
    }

    public void showGuideTip(View anchor) {
        // The tip is shown only while this flag is true, and it defaults to true. showTipView
        // clears it once the tip is actually added.
        if (ConfigMng.getInstance().getBoolean("key_is_show_toning_tip", true)) {
            if (isRunning && getSafeActivity() != null) {
                // The tip view is inflated once and reused until hideTips drops it.
                if (tipView == null) {
                    tipView = LayoutInflater.from(getSafeActivity()).inflate(R.layout.layout_pop_common_center_tips, null);
                    TextView tvTip = tipView.findViewById(R.id.tv_tip);
                    tvTip.setText(R.string.index_txt_guide3);
                }
                FrameLayout rootView = (FrameLayout) getSafeActivity().getWindow().getDecorView();
                // Adds the tip after 100 ms. showTipView checks isRunning again, because the
                // fragment may have stopped during the delay.
                rootView.postDelayed(() -> showTipView(rootView, anchor), 100);
            }
        }
    }

    private void showTipView(FrameLayout rootView, View anchor) {
        if (!isRunning || tipView == null) {
            return;
        }
        // The flag is cleared before the view is added, so a failure below still stops the tip
        // from being offered again.
        ConfigMng.getInstance().putBoolean2("key_is_show_toning_tip", false);
        ConfigMng.getInstance().apply();
        try {
            // Skips everything when the tip is already attached, so repeated drags do not add it
            // twice.
            boolean isAdd = rootView.indexOfChild(tipView) != -1;
            if (!isAdd) {
                tipView.setPadding(0, 0, 0, 0);
                View tvLiner = tipView.findViewById(R.id.tv_liner);
                tvLiner.getLayoutParams().height = DisplayUtil.dpToPx(63);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tipView.findViewById(R.id.view_liner).getLayoutParams();
                lp.gravity = Gravity.LEFT;
                // Puts the pointer under the anchor's centre, 8 dp to the left: anchor left 300
                // and width 120 give 360 minus 8 dp.
                lp.leftMargin = anchor.getLeft() + anchor.getWidth() / 2 - DisplayUtil.dpToPx(8);
                LinearLayout.LayoutParams tvlp = (LinearLayout.LayoutParams) tipView.findViewById(R.id.tv_tip).getLayoutParams();
                // Text hangs to the side of the pointer: left-aligned when the pointer is in the
                // left half of the screen, right-aligned otherwise.
                if (lp.leftMargin < DisplayUtil.getScreenWidth() / 2) {
                    tvlp.gravity = Gravity.LEFT;
                    tvlp.leftMargin = DisplayUtil.dpToPx(6);
                } else {
                    tvlp.gravity = Gravity.RIGHT;
                    tvlp.rightMargin = DisplayUtil.dpToPx(6);
                }

                View view = getSafeActivity().findViewById(R.id.ll_root);
                // Height spans from the anchor's bottom to ll_root's bottom, less 10 dp. It stays
                // -1, which equals MATCH_PARENT, when anchor is null.
                int rightLayoutHeight = -1;
                if (anchor != null) {
                    rightLayoutHeight = view.getBottom() - anchor.getBottom() - DisplayUtil.dpToPx(10);
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rightLayoutHeight);
                rootView.addView(tipView, params);
            }
        } catch (Exception e) {
            // Any layout failure is only printed, and the tip is then not shown.
            e.printStackTrace();
        }
    }

    public int getBaseValue() {
        // These three parameters count from a midpoint of 50. Every other type, including null,
        // returns 0.
        if (currentType == AdjustType.CONTRAST || AdjustType.BRIGHTNESS == currentType || AdjustType.SATURATION == currentType) {
            return 50;
        }
        return 0;
    }

    public final int applyValue(float value) {
        // With no adjust nothing is written, and the brightness string id is still returned. The
        // callers shown ignore the returned id.
        if (adjust == null) {
            return R.string.filter_config_brightness;
        }
        // Writes the seek-bar fraction for currentType into adjust. The string id returned only
        // names that parameter.
        adjust.setNormalizedValue(currentType, value);
        if (currentType == AdjustType.BRIGHTNESS) {
            return R.string.filter_config_brightness;
        } else if (currentType == AdjustType.CONTRAST) {
            return R.string.filter_config_contrast;
        } else if (currentType == AdjustType.SATURATION) {
            return R.string.filter_config_saturation;
        } else if (currentType == AdjustType.SHARPEN) {
            return R.string.filter_config_sharpness;
        } else if (currentType == AdjustType.TEMPERATURE) {
            return R.string.filter_config_white_balance;
        } else if (currentType == AdjustType.VIGNETTE) {
            return R.string.filter_config_vignette;
        }
        return R.string.filter_config_brightness;
    }

    @Override
    public void switchScene() {
        // Only mode 1 reacts. Clearing currentScene makes loadSceneAdjust read the now-current
        // scene, and reselecting the button loads its value into the bar.
        if (activity.getTimeline().getEditMode() == 1) {
            currentScene = null;
            if (activity != null) {
                loadSceneAdjust();
                ensureAdjust();
                updateIconVisibility();
                selectCheckedButton();
            }
        }
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        this.currentFilter = filterInfo;
        // filterInfo must not be null, because clone is called on it. The clone is the backup for
        // onBackPressed and onConfirm.
        this.backupFilter = filterInfo.clone();
    }

    public void setMediaObject(MediaObject mediaObject) {
        if (mediaObject == null) {
            this.mediaObject = null;
            return;
        }
        this.mediaObject = mediaObject;
        // Loads only once the views exist. Before that, prepareAdjust reads mediaObject through
        // loadMediaAdjust instead.
        if (seekBar != null) {
            loadMediaAdjust();
            ensureAdjust();
        }
    }

    public final void showContrastTips() {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.btn_contrast).setVisibility(View.VISIBLE);
            // Shows the activity's contrast button and hands its own key to BaseFragment's
            // checkTipsShow.
            checkTipsShow(R.string.index_txt_tips17, DisplayUtil.dpToPx(5f), "key_is_show_contrast_tip", true);
        }
    }

    public final void hideContrastButton() {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.btn_contrast).setVisibility(View.GONE);
        }
    }

    /**
     * 重置icon，其实是获取调节值，以判断是否展示icon
     */
    public final void updateIconVisibility() {
        // Compares each value exactly with AdjustObject.getMidValue, and adjust must not be null.
        // Fade, highlight and tone icons are never changed here.
        if (adjust.getBrightness() == AdjustObject.getMidValue(AdjustType.BRIGHTNESS)) {
            brightnessIcon.setVisibility(View.INVISIBLE);
        } else {
            brightnessIcon.setVisibility(View.VISIBLE);
        }
        if (adjust.getContrast() == AdjustObject.getMidValue(AdjustType.CONTRAST)) {
            contrastIcon.setVisibility(View.INVISIBLE);
        } else {
            contrastIcon.setVisibility(View.VISIBLE);
        }
        if (adjust.getSaturation() == AdjustObject.getMidValue(AdjustType.SATURATION)) {
            saturationIcon.setVisibility(View.INVISIBLE);
        } else {
            saturationIcon.setVisibility(View.VISIBLE);
        }
        if (adjust.getSharpen() == AdjustObject.getMidValue(AdjustType.SHARPEN)) {
            sharpenIcon.setVisibility(View.INVISIBLE);
        } else {
            sharpenIcon.setVisibility(View.VISIBLE);
        }
        if (adjust.getTemperature() == AdjustObject.getMidValue(AdjustType.TEMPERATURE)) {
            temperatureIcon.setVisibility(View.INVISIBLE);
        } else {
            temperatureIcon.setVisibility(View.VISIBLE);
        }
        if (adjust.getVignette() == AdjustObject.getMidValue(AdjustType.VIGNETTE)) {
            vignetteIcon.setVisibility(View.INVISIBLE);
        } else {
            vignetteIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void applyMediaToEditor(MediaObject mediaObject) {
        // A null media object is skipped without touching the editor.
        if (mediaObject == null) {
            return;
        }
        activity.getEditorVideo().updateAdjust(mediaObject);
    }

    public final void hideTips() {
        if (getSafeActivity() == null) {
            return;
        }
        FrameLayout rootView = (FrameLayout) getSafeActivity().getWindow().getDecorView();
        try {
            // Removes the tip and drops the reference, so the next showGuideTip inflates a new
            // one.
            if (tipView != null) {
                UiLogger.logLink("==hideTips==");
                rootView.removeView(tipView);
                tipView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void prepareAdjust() {
        // Clearing isTracking lets the next drag record one undo step. savedAdjust is cleared and
        // only loadSceneAdjust in mode 1 may set it again.
        isTracking = false;
        adjustStarted = true;
        savedAdjust = null;
        showContrastTips();
        if (activity.getTimeline().getEditMode() == 1) {
            loadSceneAdjust();
            // The apply-to-every-scene checkbox appears only in mode 1. finishEdit acts on it only
            // while it is visible and checked.
            $(R.id.line).setVisibility(View.VISIBLE);
            $(R.id.cbToningAll).setVisibility(View.VISIBLE);
        } else if (activity.getTimeline().getEditMode() == 7) {
            $(R.id.line).setVisibility(View.GONE);
            $(R.id.cbToningAll).setVisibility(View.GONE);

            if (currentFilter == null) {
                adjust = new AdjustObject();
                // The new filter runs from the current position to 3000 later, capped at duration
                // minus the ending. Position 10000, duration 12000 and ending 1000 give min(13000,
                // 11000) = 11000. It is added to the timeline at once.
                currentFilter = new FilterInfo(adjust, activity.getCurrentPosition(), Math.min(activity.getCurrentPosition() + 3000, activity.getDuration() - activity.getTimeline().getEndingDuration()));
                currentFilter.setMode(7);
                activity.getTimeline().addFilter(currentFilter);
            } else {
                adjust = currentFilter.getAdjustObject();
            }
        } else if (activity.getTimeline().getEditMode() == 5) {
            loadMediaAdjust();
            $(R.id.line).setVisibility(View.GONE);
            $(R.id.cbToningAll).setVisibility(View.GONE);
        }
        ensureAdjust();
        // The bar stays hidden until a parameter button is clicked.
        seekBar.setVisibility(View.INVISIBLE);
        updateIconVisibility();
    }

    public void endPreview() {
        // Puts back the values copied by beginPreview, keeping the id of the object being
        // replaced.
        AdjustObject written = pendingAdjust;
        if (written != null) {
            written.setId(adjust.getId());
            adjust = written;
            if (activity.getTimeline().getEditMode() == 5 && mediaObject != null) {
                // In mode 5 the media gets the new instance, since it no longer shares one with
                // adjust.
                mediaObject.setAdjustObject(adjust);
            }
        }
        // Reselecting moves the bar to the restored value before the commit renders it.
        selectCheckedButton();
        commitAdjust();
    }

    public final void confirmAdjust() {
        // Resets every value to default and renders the result. The reset button, beginPreview and
        // onBackPressed's default path all use it.
        resetAdjust();
        commitAdjust();
    }

    /**
     * 还原调节
     */
    public final void resetAdjust() {
        // adjust must not be null. Reselecting afterwards moves the bar to the reset value of the
        // current parameter.
        adjust.reset();
        selectCheckedButton();
    }

    /**
     * When the current position cannot be edited, the edit goes through onBackPressed instead of
     * being kept. After onBackPressed has restored the old adjust, the position is not checked.
     */
    public final void finishEdit(boolean checked) {
        // The restored flag is used for one call only, and it is cleared just after.
        if (!restored && !activity.isIndexValid(activity.getCurrentPosition())) {
            onBackPressed();
            return;
        }
        restored = false;
        // Each scene gets its own clone with id -1, so no two scenes share an instance. Three
        // scenes mean three clones, each set and rendered in turn.
        if ($(R.id.cbToningAll).getVisibility() == View.VISIBLE && ((CheckBox) $(R.id.cbToningAll)).isChecked()) {
            List<Scene> sceneList = activity.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                AdjustObject adjustObject = adjust.clone();
                adjustObject.id = -1;
                scene.firstMediaObject().setAdjustObject(adjustObject);
                applyMediaToEditor(scene.firstMediaObject());
            }
        }
        if (currentFilter != null) {
            // The filter receives the final object, and checked is passed on to the timeline.
            currentFilter.setAdjustObject(adjust);
            activity.getTimeline().updateFilter(currentFilter, checked);
        }
        // Clears the edit session and hides the panel.
        adjust = null;
        currentFilter = null;
        activity.setVisibleState(false, false);
    }

    public final void onConfirm() {
        if (adjust != null) {
            // Stores the picked parameter, so refreshState can select it again when this filter is
            // reopened.
            adjust.setType(currentType);
        }
        // A use is reported when a filter exists with no backup, which is the one prepareAdjust
        // created in mode 7, or when the backup's id differs from the current filter's. Nothing is
        // reported when currentFilter is null.
        if (currentFilter == null || backupFilter != null) {
            // 没选择或滤镜使用
            if (backupFilter != null && currentFilter != null) {
                if (backupFilter.getId() != currentFilter.getId()) {
                    // 替换滤镜
                    AgentEvent.report("adjust_use");
                }
            }
        } else {
            // 添加滤镜
            AgentEvent.report("adjust_use");
        }
        finishEdit(false);
    }

    public final void refreshState() {
        // With a filter, its stored type is reselected at once. Without one, brightness is
        // selected after 300 ms.
        seekBar.setVisibility(View.INVISIBLE);
        if (currentFilter != null) {
            prepareAdjust();
            if (adjust != null) {
                AdjustType adjustType = adjust.getType();
                if (adjustType != null) {
                    currentType = adjustType;
                    selectCheckedButton();
                }
            }
        } else {
            brightnessButton.postDelayed(() -> resetToBrightness(), 300);
        }
    }

    private void resetToBrightness() {
        prepareAdjust();
        currentType = AdjustType.BRIGHTNESS;
        selectCheckedButton();
    }

    public final void selectCheckedButton() {
        // Clearing currentType before onClick keeps onAdjustSelected from treating the call as a
        // repeat tap. It would otherwise return early or reset the value. A null type selects
        // nothing.
        if (currentType == AdjustType.BRIGHTNESS) {
            currentType = null;
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (currentType == AdjustType.CONTRAST) {
            currentType = null;
            onClick(contrastButton);
            contrastButton.setChecked(true);
        } else if (currentType == AdjustType.SATURATION) {
            currentType = null;
            onClick(saturationButton);
            saturationButton.setChecked(true);
        } else if (currentType == AdjustType.SHARPEN) {
            currentType = null;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (currentType == AdjustType.TEMPERATURE) {
            currentType = null;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (currentType == AdjustType.VIGNETTE) {
            currentType = null;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an EditorView, or this cast throws.
        activity = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        // Every path returns -1. With no activity nothing is restored.
        if (activity == null) {
            return -1;
        }
        // 对比filter调节，判断是否改变
        boolean restoreDefault = true;
        // When there is a backup filter, it is put back. A mode 1 scene that was non-default at
        // load gets its saved copy back. A newly created filter, or a scene that was default at
        // load with currentFilter null, falls to restoreDefault. Example: mode 1, default scene,
        // adjust non-null: savedAdjust is null, so the inner test fails and the defaults are
        // restored.
        if (backupFilter != null || currentFilter == null) {
            if (currentFilter != null || savedAdjust != null || adjust == null) {
                if (backupFilter != null && currentFilter != null) {
                    if (currentFilter != null) {
                        // Removes the edited adjust from the editor before the backup's object
                        // replaces it.
                        activity.getEditorVideo().removeAdjust(currentFilter.getAdjustObject());
                    }
                    adjust = backupFilter.getAdjustObject();
                    currentFilter.setAdjustObject(backupFilter.getAdjustObject());
                    ensureAdjust();
                    commitAdjust();
                    // Lets finishEdit close the panel without the position check that would call
                    // onBackPressed again.
                    restored = true;
                    finishEdit(false);

                    return -1;
                }

                if (savedAdjust != null && adjust != null) {
                    // Renders the current object once more, then swaps in savedAdjust.
                    // commitAdjust in mode 1 stores savedAdjust on the scene's first media.
                    MediaObject mediaObject = currentScene.firstMediaObject();
                    mediaObject.setAdjustObject(adjust);
                    activity.getEditorVideo().updateAdjust(mediaObject);
                    adjust = savedAdjust;
                    commitAdjust();
                    restored = true;
                    finishEdit(false);

                    return -1;
                }
                // Reached when neither branch applies, and the panel then just closes without
                // resetting.
                restoreDefault = false;
            }
        }
        if (restoreDefault) {
            // Resets to defaults, records a step labelled with the filter text, and passes mode 7
            // as 35.
            confirmAdjust();
            int mode = activity.getTimeline().getEditMode();
            activity.getTimeline().showStep(getString(R.string.index_txt_filter), mode == 7 ? 35 : mode, true);
            activity.getTimeline().saveStepChange(35, true);
            activity.onClipCut();
        }
        adjust = null;
        currentFilter = null;
        if (activity != null) {
            activity.setVisibleState(false, false);
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reset works at any position. The other buttons do nothing when the current position
        // fails isIndexValid.
        if (id == R.id.btnReset) {
            confirmAdjust();
        } else {
            if (!activity.isIndexValid(activity.getCurrentPosition())) {
                return;
            }
            // Loads the right adjust object first, on the first click or after clearState.
            if (!adjustStarted||adjust == null) {
                prepareAdjust();
            }
            seekBar.setVisibility(View.VISIBLE);
            selectedView = v;
            if (id == R.id.btn_brightness) {
                // The last argument is the bar's default marker: 50 for the centred parameters and
                // 0 for vignette.
                onAdjustSelected(AdjustType.BRIGHTNESS, adjust.getBrightness(), R.string.adjust_txt_adjust1, 50);
            } else if (id == R.id.btn_contrast) {
                onAdjustSelected(AdjustType.CONTRAST, adjust.getContrast(), R.string.adjust_txt_adjust2,50);
            } else if (id == R.id.btn_saturation) {
                onAdjustSelected(AdjustType.SATURATION, adjust.getSaturation(), R.string.adjust_txt_adjust3, 50);
            } else if (id == R.id.btn_sharpen) {
                onAdjustSelected(AdjustType.SHARPEN, adjust.getSharpen(), R.string.adjust_txt_adjust4, 50);
            } else if (id == R.id.btn_temperature) {
                onAdjustSelected(AdjustType.TEMPERATURE, adjust.getTemperature(), R.string.adjust_txt_adjust5, 50);
            } else if (id == R.id.btn_vignette) {
                onAdjustSelected(AdjustType.VIGNETTE, adjust.getVignette(), R.string.adjust_txt_adjust6,0);
            } else if (id == R.id.btn_fade) {
            } else if (id == R.id.btn_hightlight) {
            }
        }
    }

    public final void onAdjustSelected(AdjustType type, float value, int textId, int baseValue) {
        // A repeat tap does nothing at the midpoint. Otherwise a tap within 400 ms of the last
        // resets to the midpoint, commits, shows a toast and then moves the bar. A slower tap only
        // rearms the timer. Example: select at 0 ms, tap at 300 ms, and brightness resets.
        if (currentType == type) {
            if (value == AdjustObject.getMidValue(type)) {
                return;
            }
            if (System.currentTimeMillis() - lastChangeTime < 400) {
                adjust.setValue(type, AdjustObject.getMidValue(type));
                commitAdjust();
                onToast(getString(R.string.index_txt_revoke, getString(textId)), Gravity.BOTTOM);
            } else {
                lastChangeTime = System.currentTimeMillis();
                return;
            }
        }
        // A new selection also starts the 400 ms window.
        lastChangeTime = System.currentTimeMillis();
        currentType = type;
        seekBar.setDefaultValue(baseValue);
        // The stored value is used as a fraction of the bar: max 100 and 0.7 give progress 70.
        float ratio = adjust.getValue(type);
        int position = (int) (seekBar.getMax() * ratio);
        seekBar.setProgress(position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views first, then listeners on them, then loading the state.
        mRoot = inflater.inflate(R.layout.fragment_edit_toning, container, false);
        AgentEvent.report("adjust");
        initView();
        bindListeners();
        refreshState();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing reloads the state. Hiding drops the filter references without committing and
        // removes the tip.
        if (!hidden) {
            AgentEvent.report("adjust");
            refreshState();
        } else {
            clearState();
            hideTips();
        }
    }

    public final void clearState() {
        backupFilter = null;
        currentFilter = null;
        adjustStarted=false;
        // A fresh object gives updateIconVisibility something to read. Clearing adjustStarted
        // makes the next button click run prepareAdjust.
        adjust = new AdjustObject();
        updateIconVisibility();
        seekBar.setVisibility(View.INVISIBLE);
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

    public final void ensureAdjust() {
        // Called after each load, so later code can read adjust without a null check.
        if (adjust == null) {
            adjust = new AdjustObject();
        }
    }

    public final void loadMediaAdjust() {
        if (mediaObject == null) {
            return;
        }
        // Shares the media's instance, or creates one and attaches it, so edits reach the media
        // without copying.
        AdjustObject adjustObject = mediaObject.getAdjustObject();
        if (adjustObject != null) {
            adjust = adjustObject;
        } else {
            adjust = new AdjustObject();
            mediaObject.setAdjustObject(adjust);
        }
    }

    public final void loadSceneAdjust() {
        currentScene = activity.getCurrentScene();
        savedAdjust = null;
        AdjustObject object = currentScene.firstMediaObject().getAdjustObject();
        if (object != null) {
            // A copy is kept only for non-default values. Otherwise onBackPressed falls through to
            // resetting the defaults.
            if (!object.isDefault()) {
                savedAdjust = object.copy();
            }
            adjust = object;
        } else {
            adjust = new AdjustObject();
            currentScene.firstMediaObject().setAdjustObject(adjust);
        }
    }

    public final void sizeButtons() {
        // Each icon and button is one sixth of the screen width: 1080 px gives 180 px.
        int width = DisplayUtil.getScreenWidth() / 6;
        brightnessIcon.getLayoutParams().width = width;
        contrastIcon.getLayoutParams().width = width;
        ivFade.getLayoutParams().width = width;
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

    @Override
    public void onResume() {
        // Adds nothing to the base resume. The state is loaded in onCreateView and
        // onHiddenChanged.
        super.onResume();
    }
}
