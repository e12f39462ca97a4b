/*
 * Lets the user pick export resolution, bitrate and frame rate on three SignSeekBars, and shows
 * each value with an estimated file size. A SettingSource supplies the storage key, the clip
 * duration and an optional preset, and is told each resolution pick. After onCreate builds the
 * bars, a posted applySetting restores the saved positions. Each settled bar move then runs
 * onProgressFinally to rewrite the labels and the size. On dismiss the bar positions are captured
 * into an ExportSetting, and saveSetting can persist them per source type.
 */
package app.export.resolution;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.framework.widget.seekbar.SignSeekBar;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.Locale;

import app.dialog2.AppDialog;
import app.editor.log.UiLogger;
import app.seekbar.config.SeekBarConfig;
import app.share.SafeParser;

public class ExportSettingDialog extends AppDialog implements SignSeekBar.OnProgressChangedListener {
    public TextView tvBitrateValue;
    public SignSeekBar bitrateBar;
    public TextView tvFpsValue;
    public SignSeekBar fpsBar;
    public TextView tvVideoSize;
    public TextView tvResolution;
    public SignSeekBar resolutionBar;
    /**
     * Must be non-null before saveSetting or a size refresh, since both call it directly; create
     * is the path that sets it.
     */
    public SettingSource source;
    public ExportSetting setting;

    public ExportSettingDialog(Context context) {
        super(context, R.style.DialogSpinner);
    }

    /**
     * Returns null instead of a dialog when source is null or the Activity context is finishing or
     * destroyed, so callers must check the result before showing it.
     */
    public static ExportSettingDialog create(Context context, SettingSource source) {
        if (source == null) {
            return null;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        ExportSettingDialog dialog = new ExportSettingDialog(context);
        dialog.source = source;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_resolutionset_select);
        initViews();
        bindSeekListeners();
    }

    /**
     * All three bars report to this dialog, so onProgressFinally tells them apart by comparing
     * seekBar with each field.
     */
    public final void bindSeekListeners() {
        bitrateBar.setOnProgressChangedListener(this);
        fpsBar.setOnProgressChangedListener(this);
        resolutionBar.setOnProgressChangedListener(this);
    }

    public final void initViews() {
        tvVideoSize = findViewById(R.id.tvVideoSize);
        tvBitrateValue = findViewById(R.id.tvBitrateValue);
        bitrateBar = findViewById(R.id.lsb_bitrate_size);
        SeekBarConfig bitrateBuilder = bitrateBar.getConfigBuilder();
        // Bitrate positions run 0 to 4 in four sections; position 0 stands for the resolution
        // default, and the fractional position is what gets stored.
        bitrateBuilder.setMin(0);
        bitrateBuilder.setMax(4);
        bitrateBuilder.setProgress(0);
        bitrateBuilder.setSectionCount(4);
        bitrateBuilder.setColor(ContextCompat.getColor(getContext(), R.color.t1));
        bitrateBuilder.setTextSize(12);
        bitrateBuilder.setTextPosition(2);
        bitrateBuilder.build();

        tvFpsValue = findViewById(R.id.tvFpsValue);
        fpsBar = findViewById(R.id.lsb_fps_size);
        SeekBarConfig fpsBuilder = fpsBar.getConfigBuilder();
        fpsBuilder.setMin(0);
        fpsBuilder.setMax(4);
        fpsBuilder.setProgress(0);
        fpsBuilder.setSectionCount(4);
        fpsBuilder.setColor(ContextCompat.getColor(getContext(), R.color.t1));
        fpsBuilder.setTextSize(12);
        fpsBuilder.setTextPosition(2);
        fpsBuilder.build();

        tvResolution = findViewById(R.id.tvResolution);
        resolutionBar = findViewById(R.id.lsb_resolution_size);
        SeekBarConfig resolutionBuilder = resolutionBar.getConfigBuilder();
        resolutionBuilder.setMin(0);
        resolutionBuilder.setMax(3);
        resolutionBuilder.setProgress(2);
        resolutionBuilder.setSectionCount(3);
        resolutionBuilder.setColor(ContextCompat.getColor(getContext(), R.color.t1));
        resolutionBuilder.setTextSize(12);
        resolutionBuilder.setTextPosition(2);
        resolutionBuilder.build();

        // View.post defers the restore until after onCreate returns and the bar is attached, so
        // the saved positions land on built bars.
        resolutionBar.post(new Runnable() {
            @Override
            public void run() {
                applySetting();
            }
        });
    }

    /**
     * A preset from the source wins; otherwise the record stored under the source type is loaded,
     * or resolution 2 with auto bitrate and fps.
     */
    public final void applySetting() {
        ExportSetting savedSetting;
        if (source != null) {
            if (source.getSavedSetting() != null) {
                savedSetting = source.getSavedSetting();
            } else {
                savedSetting = ExportSetting.load(source.getType());
            }
        } else {
            savedSetting = ExportSetting.load(source.getType());
        }
        setting = savedSetting;
        resolutionBar.setProgress(setting.resolution);
        bitrateBar.setProgress(setting.bitrate);
        fpsBar.setProgress(setting.fps);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Captured from the bars after closing, so getSetting reflects the last positions; bitrate
        // holds the bar position, not a rate.
        setting = new ExportSetting(resolutionBar.getProgress(), bitrateBar.getProgressFloat(), fpsBar.getProgress());
    }

    public ExportSetting getSetting() {
        return setting;
    }

    /**
     * Persists the current bar positions, not the setting field, under the source type key.
     */
    public void saveSetting() {
        ExportSetting.save(source.getType(), resolutionBar.getProgress(), bitrateBar.getProgressFloat(), fpsBar.getProgress());
    }

    /**
     * Full-width window anchored top-left and moved down by statusBarHeight, so it opens just
     * below the status bar; returns itself for chaining.
     */
    public ExportSettingDialog show(int statusBarHeight) {
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        params.y = statusBarHeight;
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(params);
        return this;
    }

    /**
     * Default rate per resolution stop: 0, 1, 2 and 3 map to 2.0, 4.5, 6.0 and 10.0, and anything
     * else to 2.0.
     */
    public final float getBitrateForResolution() {
        if (resolutionBar.getProgress() == 0) {
            return 2.0F;
        } else if (resolutionBar.getProgress() == 1) {
            return 4.5F;
        } else if (resolutionBar.getProgress() == 2) {
            return 6.0F;
        } else if (resolutionBar.getProgress() == 3) {
            return 10.0F;
        }
        return 2.0F;
    }

    /**
     * If fps_resolution has four labels, progress 3 gives 60 and progress 0 to 2 give 30.
     */
    public final int getFpsForResolution() {
        // Only the highest resolution defaults to 60 fps
        return resolutionBar.getProgress() != getContext().getResources().getStringArray(R.array.fps_resolution).length - 1 ? 30 : 60;
    }

    @Override
    public void onProgressChanged(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {

    }

    @Override
    public void onActionUp(SignSeekBar seekBar, int progress, float progressFloat) {

    }

    /**
     * Runs after a bar settles. It updates that bar's label, and for a resolution change also the
     * auto labels, then recomputes the size.
     */
    @Override
    public void onProgressFinally(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
        if (seekBar == resolutionBar) {
            if (source != null) {
                // The source receives the label text at this index, not the index itself.
                source.onResolutionSelected(getContext().getResources().getStringArray(R.array.fps_resolution)[progress]);
            }
            setLabel(tvResolution, R.string.index_txt_resolution, getContext().getResources().getStringArray(R.array.fps_resolution)[progress]);
            // A bar at 0 means auto, so its label is rebuilt from the new resolution's default; a
            // custom position keeps its label.
            if (bitrateBar.getProgress() == 0) {
                setBitrateLabel(tvBitrateValue, R.string.setting_txt_bitrate, getBitrateForResolution());
            }
            if (fpsBar.getProgress() == 0) {
                setFpsLabel(tvFpsValue, R.string.setting_txt_fps, getFpsForResolution());
            }
        } else if (seekBar == bitrateBar) {
            // Interpolate the bitrate between the two neighbouring side labels
            int startIndex = Math.max(0, SafeParser.toInt(String.valueOf(progressFloat).split("\\.")[0]));
            // The integer part of progressFloat picks the left label, e.g. 2.75 becomes "2.75",
            // then "2", so index 2. The right index is clamped to the last label, so the final
            // stop blends with itself.
            int startValue = Math.max(0, SafeParser.toInt(bitrateBar.getSidesLabels()[startIndex]));
            int endValue = Math.max(0, SafeParser.toInt(bitrateBar.getSidesLabels()[Math.min(startIndex + 1, bitrateBar.getSidesLabels().length - 1)]));
            // Linear blend: if labels 2 and 3 read 8 and 16, progress 2.75 gives 8 + 8 * 0.75 =
            // 14.0.
            float value = startValue + (endValue - startValue) * (progressFloat - startIndex);
            // A zero result, the floor the max(0, ...) clamps allow, shows the resolution default
            // instead.
            if (value > 0) {
                setLabel(tvBitrateValue, R.string.setting_txt_bitrate, String.format(Locale.CHINA, "%.1f", value));
            } else {
                setBitrateLabel(tvBitrateValue, R.string.setting_txt_bitrate, getBitrateForResolution());
            }
        } else if (seekBar == fpsBar) {
            if (progress == 0) {
                setFpsLabel(tvFpsValue, R.string.setting_txt_fps, getFpsForResolution());
            } else {
                setLabel(tvFpsValue, R.string.setting_txt_fps, getContext().getResources().getStringArray(R.array.fps_array)[progress]);
            }
        }
        updateVideoSize();
    }

    public final void updateVideoSize() {
        tvVideoSize.setText(getContext().getString(R.string.export_txt_size) + getVideoSizeText());
    }

    public final void setBitrateLabel(TextView textView, int txt, float value) {
        setLabel(textView, txt, String.valueOf(value));
    }

    public final void setFpsLabel(TextView textView, int txt, int value) {
        setLabel(textView, txt, String.valueOf(value));
    }

    public final void setLabel(TextView textView, int txt, String value) {
        // The bare value goes into the tag, so getVideoSizeText can parse a number without the
        // label prefix.
        textView.setTag(value);
        textView.setText(String.format("%s: %s", getContext().getString(txt), value));
    }

    public final String getVideoSizeText() {
        UiLogger.logLink("################ getDuration():" + source.getDuration());
        float value;
        // Reads the tag set by setLabel, so the size follows whichever bitrate label was last
        // shown, default or custom.
        value = SafeParser.toFloat(tvBitrateValue.getTag());

        // E.g. bitrate 6.0 with duration 60000 gives 6.0 * 60000 / 1000 / 8 = 45.0, formatted as
        // "45.0MB".
        float sizeMb = value * source.getDuration() / 1000 / 8;
        return new DecimalFormat("0.0").format(sizeMb) + "MB";
    }

    /**
     * Holds bar positions, not final values: resolution and fps are indexes, and bitrate is the
     * fractional bar position. A 0 for bitrate or fps means the resolution default, and the
     * getters turn the positions into real values.
     */
    public static class ExportSetting {
        public int resolution;
        public float bitrate;
        public int fps;

        public ExportSetting(int resolution, float bitrate, int fps) {
            this.resolution = resolution;
            this.bitrate = bitrate;
            this.fps = fps;
        }

        public static ExportSetting load(int defaultResolution) {
            // One record per type, keyed by the class name plus "_" and the type, in the app
            // config store.
            final String json = ConfigMng.getInstance().getString(ExportSetting.class.getName() + "_" + defaultResolution, null);
            if (TextUtils.isEmpty(json)) {
                return new ExportSetting(2, 0, 0);
            } else {
                return new Gson().fromJson(json, ExportSetting.class);
            }
        }

        public static void save(int defaultResolution, int resolution, float bitrate, int fps) {
            ExportSetting setting = new ExportSetting(resolution, bitrate, fps);
            final String json = new Gson().toJson(setting);
            ConfigMng.getInstance().putString(ExportSetting.class.getName() + "_" + defaultResolution, json);
            ConfigMng.getInstance().commit();
        }

        public String getResolutionText(Context context) {
            // resolution must be a valid index into fps_resolution, the array the dialog's
            // resolution labels come from.
            return context.getResources().getStringArray(R.array.fps_resolution)[resolution];
        }

        public float getBitrate(Context context) {
            // Zero means auto: the per-resolution defaults match getBitrateForResolution, except
            // that an unknown index gives 3.0 here.
            if (bitrate == 0.0f) {
                if (resolution == 0) {
                    return 2.0F;
                } else if (resolution == 1) {
                    return 4.5F;
                } else if (resolution == 2) {
                    return 6.0F;
                } else if (resolution == 3) {
                    return 10.0F;
                }
                return 3.0F;
            } else {
                // Same interpolation as the dialog, but over bitrate_array, e.g. 1.5 blends
                // entries 1 and 2 halfway.
                final int startIndex = Math.max(0, SafeParser.toInt(String.valueOf(bitrate).split("\\.")[0]));
                int startValue = Math.max(0, SafeParser.toInt(context.getResources().getStringArray(R.array.bitrate_array)[startIndex]));
                int endValue = Math.max(0, SafeParser.toInt(context.getResources().getStringArray(R.array.bitrate_array)[Math.min(startIndex + 1, context.getResources().getStringArray(R.array.bitrate_array).length - 1)]));
                return startValue + (endValue - startValue) * (bitrate - startIndex);
            }
        }

        public float getFps(Context context) {
            // Zero means auto: 60 for resolution 3 and 30 for every other index; otherwise fps
            // indexes fps_array.
            if (fps == 0) {
                if (resolution == 0) {
                    return 30.0F;
                } else if (resolution == 1) {
                    return 30.0F;
                } else if (resolution == 2) {
                    return 30.0F;
                } else if (resolution == 3) {
                    return 60.0F;
                }
                return 30.0F;
            }
            return SafeParser.toInt(context.getResources().getStringArray(R.array.fps_array)[fps]);
        }

        /**
         * Maps stops 0 to 3 onto codes 100 to 103, the same codes ResolutionSelectDialog passes to
         * onResolutionChanged; anything else gives 100.
         */
        public int getResolutionCode() {
            if (resolution == 0) {
                return 100;
            } else if (resolution == 1) {
                return 101;
            } else if (resolution == 2) {
                return 102;
            } else if (resolution == 3) {
                return 103;
            }
            return 100;
        }
    }

    /**
     * Supplied to create: getType keys storage, getDuration feeds the size estimate, a non-null
     * getSavedSetting overrides storage, and onResolutionSelected receives each chosen label.
     */
    public interface SettingSource {
        int getType();
        int getDuration();
        ExportSetting getSavedSetting();
        void onResolutionSelected(String resolution);
    }
}
