/*
 * Lets the user cover a region of the video with a blur, pixelation or overlay style, edited
 * through a CropView placed in the editor's container. On creation the style models are sized from
 * the container, the controls are wired, and initCropView builds the overlay and calls attachMo,
 * which either creates a new MOInfo spanning the timeline or rebuilds the one still held after
 * removing it from the param handler. Style buttons and the strength bar write into currentMo, and
 * position callbacks show the overlay only inside its time range. Back press sets a short range
 * for a new item, and detachMo stores the crop rectangle and hands currentMo to the param handler.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.crop.CropView;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.exception.InvalidArgumentException;

import app.editor.listener.EditActivityCallback;
import app.editor.listener.PositionListener;
import app.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 打马晕
 *
 */

public class OSDFragment extends BaseFragment implements PositionListener {

    /**
     * Created by initCropView and added to the editor container by attachMo; its crop rectangle is
     * read back on touch-up, on a style switch and in detachMo.
     */
    private CropView cropView;
    private RadioButton blurButton;         //模糊
    private RadioButton pixelButton;        //马赛克
    private RadioButton osdButton;          //品牌osd
    private RadioGroup styleGroup;          //样式
    private ExtSeekBar2 strengthBar;        //水印模糊强度
    /**
     * Host activity, set in onAttach, so every other method relies on onAttach having run first.
     */
    private EditActivityCallback editor;

    //方案组
    private List<MOFragmentModel.MOModel> models = new ArrayList<>();
    //当前编辑水印
    private MOInfo currentMo;
    //水印已存在，再次进入
    private boolean isExistingMo = false;
    //模糊进度
    private float blurValue = 0.5f;
    //马赛克进度
    private float pixelValue = 0.5f;

    /**
     * Read only when attachMo creates a new MOInfo: true selects models index 1 and hides the
     * strength bar, false selects index 2.
     */
    private boolean firstOpen = true;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // EditActivityCallback.
        editor = (EditActivityCallback) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_osd, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_watermark_delete);
        FrameLayout container2 = editor.getContainer();
        // The style models are sized from the container's width and height as measured at this
        // moment.
        MOFragmentModel model = new MOFragmentModel(container2.getWidth(), container2.getHeight());
        models = model.getData();
        initView();
        initCropView();
        // Balanced by the unregister call in onDestroy.
        editor.registerPositionListener(this);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Compares the position with currentMo's inclusive range; with start 1000 and end 4000,
     * position 4000 keeps the overlay shown and 4001 hides it. It only swaps VISIBLE and
     * INVISIBLE, so an overlay left GONE stays GONE.
     */
    @Override
    public boolean onGetPosition(int position, boolean forceFlush) {
        if(currentMo !=null && cropView != null){
            if(currentMo.getStart()<=position && currentMo.getEnd()>=position){
                if (cropView.getVisibility() == View.INVISIBLE)
                    cropView.setVisibility(View.VISIBLE);
            }else {
                if (cropView.getVisibility() == View.VISIBLE)
                    cropView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the container size is refreshed and the saved strength for the current
        // style is restored from currentMo: index 0 feeds blurValue, index 1 feeds pixelValue, and
        // the overlay style keeps none.
        if (!hidden) {
            containerWidth = editor.getContainer().getWidth();
            containerHeight = editor.getContainer().getHeight();
            if (currentMo != null) {
                int index = indexOfStyle(currentMo.getStyleId());
                if (index >= 0 && index < radioIds.length) {
                    if (index == 0) {
                        blurValue = currentMo.getValue();
                    } else if (index == 1) {
                        pixelValue = currentMo.getValue();
                    }
                }
            }
            attachMo();
        }
    }

    @Override
    public int onBackPressed() {
        if (currentMo != null) {
            if (!isExistingMo) {
                // A new item gets a window starting one ms before the playhead, clamped at 0,
                // lasting up to 3000 ms but not past duration minus ending duration. Playhead
                // 5000, duration 20000, ending 2000 gives 4999 to 7999.
                int inPoint = Math.max(editor.getCurrentPosition(false) -1, 0);
                int outPoint = Math.min(inPoint + 3000, editor.getDuration() - editor.getParamHandler().getEndingDuration());

                // With playhead 17950 in that example the window is 17949 to 18000, only 51 ms, so
                // the toast shows and the fragment stays open without detaching.
                if (outPoint - inPoint < 100) {
                    onToast(getString(R.string.add_failed));
                    return -1;
                }
                currentMo.setTimelineRange(inPoint, outPoint, false);
            }
        }
        detachMo();
        editor.closeFragment(true, false);
        return -1;
    }

    private void initView() {
        styleGroup = (RadioGroup) $(R.id.rgMosaic);
        blurButton = (RadioButton) $(R.id.rb_blur);
        pixelButton = (RadioButton) $(R.id.rb_pixl);
        osdButton = (RadioButton) $(R.id.rb_osd);
        strengthBar = (ExtSeekBar2) $(R.id.sbarStrength);
        blurButton.setOnClickListener(clickListener);
        pixelButton.setOnClickListener(clickListener);
        osdButton.setOnClickListener(clickListener);
        strengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int lastProgress = -1;
            boolean fromUser = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.fromUser = fromUser;
                if (fromUser) {
                    // Fraction of the bar; with max 100, progress 37 gives 0.37.
                    float value = progress / (strengthBar.getMax() + 0.0f);
                    if (currentMo != null) {
                        // Throttles updates while dragging: the value is applied only when
                        // progress moved more than 5 from the last applied one, and lastProgress
                        // starts at -1.
                        if (Math.abs(lastProgress - progress) > 5) {
                            lastProgress = progress;
                            currentMo.setValue(value);
                        }
                    }

                    // The per-style value is stored on every user change, even throttled ones, so
                    // switching styles restores the exact setting.
                    if (blurButton.isChecked()) {
                        blurValue = value;
                    } else if (pixelButton.isChecked()) {
                        pixelValue = value;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final exact value on release, covering steps the throttle skipped;
                // fromUser holds the flag from the last progress change.
                if (fromUser && currentMo != null) {
                    float value = seekBar.getProgress() / (strengthBar.getMax() + 0.0f);
                    currentMo.setValue(value);
                }
            }
        });
    }

    /**
     * Defaults used until initCropView or onHiddenChanged reads the real container size; they
     * scale stored rectangles into container pixels.
     */
    private int containerWidth = 1024;
    private int containerHeight = 1024;

    /**
     * 水印绑定
     */
    private void attachMo() {
        if (cropView == null) {
            initCropView();
        }
        editor.getContainer().addView(cropView);
        // 水印对象
        if (currentMo == null) {
            isExistingMo = false;
            currentMo = new MOInfo();
            // If binding to the editor video fails, the overlay is removed, currentMo is dropped
            // and the fragment closes.
            try {
                currentMo.getObject().setVirtualVideo(editor.getEditorVideo(), editor.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                onToast(getString(R.string.add_failed));
                editor.getContainer().removeView(cropView);
                currentMo = null;
                editor.closeFragment(true, false);
                return;
            }
            currentMo.setId(TimeUtils.generateId());
            // A new item first spans the whole timeline before the ending; onBackPressed narrows
            // it.
            currentMo.setTimelineRange(0, editor.getDuration() - editor.getParamHandler().getEndingDuration(), false);
            //首次默认选择马赛克
            MOFragmentModel.MOModel model = firstOpen ? models.get(1) : models.get(2);
            if (firstOpen) {
                strengthBar.setVisibility(View.INVISIBLE);
            }
            // Styles are stored as the type's enum ordinal, which findModelByStyle and
            // indexOfStyle match against.
            currentMo.setStyleId(model.getType().ordinal());
        } else {
            isExistingMo = true;
            // The held item is removed from the editor and the param handler before it is rebuilt,
            // so detachMo adds back only the new instance.
            currentMo.getObject().remove();
            editor.getParamHandler().removeMOInfo(currentMo);
            currentMo = new MOInfo(currentMo);
            try {
                currentMo.getObject().setVirtualVideo(editor.getEditorVideo(), editor.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        checkStyleButton(currentMo.getStyleId());
        layoutMo(findModelByStyle(currentMo.getStyleId()), currentMo);
        currentMo.getObject().quitEditCaptionMode(true);
        editor.getEditor().refresh();
    }

    /**
     * 水印解绑
     */
    private void detachMo() {
        // Needs cropView and currentMo set by attachMo; the rectangle is read before the view is
        // hidden and removed.
        RectF rectF = cropView.getCropF();
        currentMo.setShowRectF(rectF);
        currentMo.getObject().quitEditCaptionMode(true);
        cropView.setVisibility(View.GONE);
        // Clears every child of the container, not only the crop view.
        editor.getContainer().removeAllViews();
        editor.getParamHandler().addMOInfo(currentMo);
    }

    private void scaleRectToContainer(RectF rectF) {
        // Multiplies in place by the container size; left 0.25 with width 800 becomes 200.
        rectF.left = rectF.left * containerWidth;
        rectF.top = rectF.top * containerHeight;
        rectF.right = rectF.right * containerWidth;
        rectF.bottom = rectF.bottom * containerHeight;
    }

    private MOFragmentModel.MOModel findModelByStyle(int style) {
        MOFragmentModel.MOModel model = null;
        for (int i = 0, size = models.size(); i < size; i++) {
            MOFragmentModel.MOModel temp = models.get(i);
            if (temp.getType().ordinal() == style) {
                model = temp;
                break;
            }
        }
        if (model == null) {
            // Falls back to the first model when no type ordinal matches.
            return models.get(0);
        }
        return model;
    }

    private int indexOfStyle(int style) {
        for (int i = 0, size = models.size(); i < size; i++) {
            if (style == models.get(i).getType().ordinal()) {
                return i;
            }
        }
        // Returns -1 when no model has that ordinal, which callers treat as nothing to select.
        return -1;
    }

    private void initCropView() {
        cropView = new CropView(getContext());
        // Transparent shadow and no frame, so only the effect itself marks the region; it stays
        // hidden until layoutMo shows it.
        cropView.setOverlayShadowColor(Color.TRANSPARENT);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onMove() {

            }

            @Override
            public void onTouchUp() {
                if (currentMo != null) {
                    // Writes the dragged rectangle into currentMo on release so the effect follows
                    // the user's selection.
                    currentMo.setShowRectF(cropView.getCropF());
                    currentMo.getObject().quitEditCaptionMode(true);
                }
            }
        });
        // The size is read before attachMo so layoutMo scales with the real container.
        containerWidth = editor.getContainer().getWidth();
        containerHeight = editor.getContainer().getHeight();

        // 延续上一个水印信息
        attachMo();
    }

    private void switchStyle(MOFragmentModel.MOModel model) {
        if (currentMo == null || model == null) {
            return;
        }
        currentMo.setStyleId(model.getType().ordinal());
        RectF rectF = cropView.getCropF();
        // Keeps the user's rectangle across a style change; if it is empty, layoutMo falls back to
        // the model's default rectangle.
        if (!rectF.isEmpty()) {
            currentMo.setShowRectF(rectF);
        }
        layoutMo(findModelByStyle(currentMo.getStyleId()), currentMo);
    }

    /**
     * Only its length is used, as the upper bound in the style index checks.
     */
    private int radioIds[] = {R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};

    private void checkStyleButton(final int style) {
        // Posted to the group's queue so the selection is applied after the current pass;
        // clearCheck runs first, so an unknown style (index -1) leaves nothing checked and the bar
        // visible.
        styleGroup.post(new Runnable() {
            @Override
            public void run() {
                styleGroup.clearCheck();
                int index = indexOfStyle(style);
                if (index >= 0 && index < radioIds.length) {
                    if (index == 0) {
                        blurButton.setChecked(true);
                        styleGroup.check(R.id.rb_blur);
                        strengthBar.setProgress((int) (blurValue * strengthBar.getMax()));
                    } else if (index == 1) {
                        pixelButton.setChecked(true);
                        styleGroup.check(R.id.rb_pixl);
                        strengthBar.setProgress((int) (pixelValue * strengthBar.getMax()));
                    } else if (index == 2) {
                        styleGroup.check(R.id.rb_osd);
                        osdButton.setChecked(true);
                    }
                }
                // The strength bar is shown for every state except the overlay style being
                // checked.
                if (styleGroup.getCheckedRadioButtonId() != R.id.rb_osd) {
                    strengthBar.setVisibility(View.VISIBLE);
                } else {
                    strengthBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void layoutMo(MOFragmentModel.MOModel model, MOInfo info) {
        RectF showRect = info.getShowRectF();
        RectF renderRect;
        // An empty rectangle means a fresh placement: the model's default rectangle and type both
        // go to the object; otherwise only the type changes and the stored rectangle is kept.
        if (showRect.isEmpty()) {
            renderRect = new RectF(model.getRectF());
            try {
                info.getObject().setMORectF(model.getType(), model.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(model.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            renderRect = new RectF(showRect);
        }
        float ratio = 0;
        scaleRectToContainer(renderRect);
        // The crop is bounded by the full container in pixels.
        cropView.initCrop(renderRect, new RectF(0, 0, containerWidth, containerHeight), (int) ratio);
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects currentMo to be set, since it is used without a check. It pauses playback, removes
     * the current object, applies the saved strength for blur or pixel, switches to models index
     * 0, 1 or 2, then resumes only if playback was running; the overlay branch leaves the value
     * unchanged.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            boolean isPlaying = editor.getEditor().isPlaying();
            editor.onVideoPause();
            currentMo.getObject().remove();
            if (id == R.id.rb_blur) {
                strengthBar.setProgress((int) (blurValue * strengthBar.getMax()));
                strengthBar.setVisibility(View.VISIBLE);
                currentMo.setValue(blurValue);
                switchStyle(models.get(0));
            } else if (id == R.id.rb_pixl) {
                strengthBar.setProgress((int) (pixelValue * strengthBar.getMax()));
                strengthBar.setVisibility(View.VISIBLE);
                currentMo.setValue(pixelValue);
                switchStyle(models.get(1));
            } else if (id == R.id.rb_osd) {
                strengthBar.setVisibility(View.INVISIBLE);
                switchStyle(models.get(2));
            }
            currentMo.getObject().quitEditCaptionMode(true);
            if (isPlaying){
                editor.onVideoStart();
            }
        }
    };
}
