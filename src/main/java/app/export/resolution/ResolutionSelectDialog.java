/*
 * Resolution picker shown as a bottom sheet, with four resolution rows and their estimated file
 * sizes, an optional GIF row, and an expandable panel holding bitrate and fps bars. A resolution
 * tap hides the presenter and reports a code to the callback: 100 to 103 for the 480, 720, 1080
 * and 2K rows. It then dismisses and does one of three things. It stops if presenter.isSelected is
 * true, or it sends a non-VIP user of a gated row to the subscription path, or it calls
 * callback.onExport with the read bitrate and fps. Size labels are computed from the bitrate and
 * presenter.getTime(1).
 */
package app.export.resolution;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.framework.widget.seekbar.SignSeekBar;

import java.text.DecimalFormat;
import java.util.Locale;

import app.editor.log.UiLogger;
import app.seekbar.config.SeekBarConfig;
import app.share.SafeParser;

public class ResolutionSelectDialog extends BaseResolutionDialog {
    /**
     * Shows the interpolated bitrate as bare text; readBitrate parses it back, so it must hold
     * only the number.
     */
    public TextView bitrateText;
    public SignSeekBar bitrateBar;
    public TextView size480Text;
    public TextView size720Text;
    public TextView size2kText;
    public TextView size1080Text;
    public SignSeekBar fpsBar;

    public ResolutionSelectDialog(Context context, ExportCallback presenter) {
        super(context, presenter);
    }

    /**
     * A tap on the root layout closes the dialog.
     */
    private void onRootClick(View v) {
        dismiss();
    }

    /**
     * Toggles the settings panel: opening rotates the arrow to 180 with the less icon, and closing
     * rotates it back to 0 with the more icon.
     */
    private void onMoreClick(View v) {
        final ImageView ivMore = findViewById(R.id.ivMore);
        View llMore = findViewById(R.id.ll_more_set);
        if (llMore.getVisibility() == View.GONE) {
            AgentEvent.report("export_setting");
            llMore.setVisibility(View.VISIBLE);
            ivMore.setImageResource(R.drawable.svg_less_turned_28dp); // drawn upside down, so the turn shows it upright
            ivMore.animate().setDuration(200).rotation(180);
        } else {
            llMore.setVisibility(View.GONE);
            ivMore.setImageResource(R.drawable.svg_more_right_2_28dp);
            ivMore.animate().setDuration(300).rotation(0);
        }
    }

    private void onRes480Click(View v) {
        presenter.setVisible(false);
        callback.onResolutionChanged(100);
        // 480 is never gated, so -1 goes to the presenter check.
        if (applyResolution(-1)) {
            return;
        }
        final float bitrate = readBitrate(3.0F);
        // The event is sent only when a custom bitrate replaced the default.
        if (bitrate != 3.0f) {
            AgentEvent.report("export_setting_bitrate");
        }
        callback.onExport(bitrate, readFps());
    }

    private void onRes720Click(View v) {
        presenter.setVisible(false);
        callback.onResolutionChanged(101);
        // Gated when is720pAvailable is false; the code then goes to the presenter check,
        // otherwise -1 does.
        final boolean isVip = !is720pAvailable();
        if (applyResolution(isVip ? 101 : -1)) {
            return;
        } else if (!CoreService.getInstance().getAccountModule().hasVipPrivilege() && isVip) {
            AgentEvent.report("subscription");
            presenter.selectItem(101);
            return;
        }
        float bitrate = readBitrate(8.5f);
        if (bitrate != 8.5f) {
            AgentEvent.report("export_setting_bitrate");
        }
        callback.onExport(bitrate, readFps());
    }

    private void onRes1080Click(View v) {
        presenter.setVisible(false);
        callback.onResolutionChanged(102);
        // Gated only when the "1080p_free" switch reads 0.
        final boolean isVip = ConfigService.getInstance().getToolsModule().getFunctionSwitchValue("1080p_free") == 0;
        if (applyResolution(isVip ? 102 : -1)) {
            return;
        } else if (!CoreService.getInstance().getAccountModule().hasVipPrivilege() && isVip) {
            AgentEvent.report("subscription");
            presenter.selectItem(102);
            return;
        }
        float bitrate = readBitrate(16.0f);
        if (bitrate != 16.0f) {
            AgentEvent.report("export_setting_bitrate");
        }
        callback.onExport(bitrate, readFps());
    }

    private void onRes2kClick(View v) {
        presenter.setVisible(false);
        callback.onResolutionChanged(103);
        // 2K always passes 103 and is gated on VIP privilege alone.
        if (applyResolution(103)) {
            return;
        } else if (!CoreService.getInstance().getAccountModule().hasVipPrivilege()) {
            AgentEvent.report("subscription");
            presenter.selectItem(103);
            return;
        }
        // Default rates run 3.0, 8.5, 16.0 and 25.0 across the four rows, matching
        // updateSizeLabels.
        float bitrate = readBitrate(25.0F);
        if (bitrate != 25.0f) {
            AgentEvent.report("export_setting_bitrate");
        }
        callback.onExport(bitrate, readFps());
    }

    private void onGifClick(View v) {
        callback.openGifPicker();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_export_resolving_power_select);

        bitrateText = findViewById(R.id.tvBitrateValue);
        bitrateBar = findViewById(R.id.lsb_bitrate_size);
        // Same 0 to 4 bitrate layout as the settings dialog; position 0 makes readBitrate use each
        // row's default.
        SeekBarConfig bitrateBuilder = bitrateBar.getConfigBuilder();
        bitrateBuilder.setMin(0);
        bitrateBuilder.setMax(4);
        bitrateBuilder.setProgress(0);
        bitrateBuilder.setSectionCount(4);
        bitrateBuilder.setColor(ContextCompat.getColor(getContext(), R.color.pt1));
        bitrateBuilder.setTextSize(10);
        bitrateBuilder.setTextPosition(2);
        bitrateBuilder.build();

        fpsBar = findViewById(R.id.lsb_fps_size);
        SeekBarConfig fpsBuilder = fpsBar.getConfigBuilder();
        fpsBuilder.setMin(0);
        fpsBuilder.setMax(4);
        fpsBuilder.setProgress(0);
        fpsBuilder.setSectionCount(4);
        fpsBuilder.setColor(ContextCompat.getColor(getContext(), R.color.pt1));
        fpsBuilder.setTextSize(10);
        fpsBuilder.setTextPosition(2);
        fpsBuilder.build();

        size480Text = findViewById(R.id.tv480Size);
        size720Text = findViewById(R.id.tv720Size);
        size2kText = findViewById(R.id.tv2kSize);
        size1080Text = findViewById(R.id.tv1080Size);

        // Badges: 2K hides only when all functions are free, 720 follows is720pAvailable, and 1080
        // hides when its switch is 1 or all functions are free.
        findViewById(R.id.iv2Kvip).setVisibility(ConfigService.getInstance().getToolsModule().isAllFuncFree() ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv720vip).setVisibility(is720pAvailable() ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv1080vip).setVisibility(ConfigService.getInstance().getToolsModule().getFunctionSwitchValue("1080p_free") == 1 || ConfigService.getInstance().getToolsModule().isAllFuncFree() ? View.GONE : View.VISIBLE);

        // The GIF row is visible only when the callback enables it.
        findViewById(R.id.resolution_gif).setVisibility(callback.isGifEnabled() ? View.VISIBLE : View.GONE);
        bindSeekBarListeners();
        // Sizes are filled once here, before any bar moves, using the defaults.
        updateSizeLabels();
    }

    public final void bindSeekBarListeners() {
        // Dragging and release refresh sizes from the current bitrateText; only the final callback
        // rewrites that text first.
        bitrateBar.setOnProgressChangedListener(new SignSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                updateSizeLabels();
            }

            @Override
            public void onActionUp(SignSeekBar seekBar, int progress, float progressFloat) {
                updateSizeLabels();
            }

            @Override
            public void onProgressFinally(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch) {
                UiLogger.logLink(String.format(Locale.CHINA, "onChanged int:%d, float:%.1f", progress, progressFloat));
                // Interpolate the bitrate between the two neighbouring side labels
                int startIndex = Math.max(0, SafeParser.toInt(String.valueOf(progressFloat).split("\\.")[0]));
                // E.g. 3.5 yields index 3 and blends labels 3 and 4 halfway; the right index is
                // clamped at the last label.
                int startValue = Math.max(0, SafeParser.toInt(bitrateBar.getSidesLabels()[startIndex]));
                int endValue = Math.max(0, SafeParser.toInt(bitrateBar.getSidesLabels()[Math.min(startIndex + 1, bitrateBar.getSidesLabels().length - 1)]));
                float value = startValue + (endValue - startValue) * (progressFloat - startIndex);
                if (value > 0) {
                    bitrateText.setText(String.format(Locale.CHINA, "%.1f", value));
                } else {
                    // A zero result leaves empty text, and readBitrate then parses the blank
                    // string.
                    bitrateText.setText("");
                }
                updateSizeLabels();
            }
        });
        // Rows and controls are wired here; fpsBar gets no listener and is read only when
        // exporting.
        findViewById(R.id.resolution_480).setOnClickListener(this::onRes480Click);
        findViewById(R.id.resolution_720).setOnClickListener(this::onRes720Click);
        findViewById(R.id.resolution_1080).setOnClickListener(this::onRes1080Click);
        findViewById(R.id.resolution_2k).setOnClickListener(this::onRes2kClick);
        findViewById(R.id.resolution_gif).setOnClickListener(this::onGifClick);
        findViewById(R.id.ll_resoling_root).setOnClickListener(this::onRootClick);
        findViewById(R.id.ll_more).setOnClickListener(this::onMoreClick);
    }

    /**
     * With the bitrate bar at 0, each row shows its own default; at any other position, all four
     * rows show the same custom-bitrate size.
     */
    public final void updateSizeLabels() {
        size480Text.setText(estimateSizeLabel(3.0F));
        size720Text.setText(estimateSizeLabel(8.5F));
        size1080Text.setText(estimateSizeLabel(16.0F));
        size2kText.setText(estimateSizeLabel(25.0F));
    }

    /**
     * Closes the dialog if open, then returns presenter.isSelected for the given code; true makes
     * the caller stop before export.
     */
    public final boolean applyResolution(int newResolution) {
        if (isShowing()) {
            dismiss();
        }
        return presenter.isSelected(newResolution);
    }

    /**
     * Position 0, or a parsed value below 0, yields defaultValue; otherwise the number in
     * bitrateText is returned.
     */
    public final float readBitrate(float defaultValue) {
        if (bitrateBar.getProgressFloat() == 0) {
            return defaultValue;
        } else {
            final float value = SafeParser.toFloat(bitrateText.getText().toString());
            return value < 0 ? defaultValue : value;
        }
    }

    public final int readFps() {
        // The side label at the current position is the fps; a label parsing below 0 gives 30, and
        // anything else is reported and returned.
        final String sideLabel = fpsBar.getSidesLabels()[fpsBar.getProgress()];
        if (SafeParser.toInt(sideLabel) < 0) {
            return 30;
        } else {
            AgentEvent.report("export_setting_fps");
            return SafeParser.toInt(sideLabel);
        }
    }

    public final String estimateSizeLabel(float bitrate) {
        final float value = readBitrate(bitrate);
        // E.g. default 3.0 with getTime(1) of 60000 gives 3.0 * 60000 / 1000 / 8 = 22.5, shown as
        // "~22.5MB".
        final float sizeMb = presenter.getTime(1) * value / 1000 / 8;
        return "~" + new DecimalFormat("0.0").format(sizeMb) + "MB";
    }
}
