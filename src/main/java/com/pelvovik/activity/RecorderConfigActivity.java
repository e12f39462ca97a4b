/*
 * Shows the recording settings screen, where a seek bar picks the bitrate and a radio group picks
 * one of four size presets. onCreate restores both values from ActivityHelper. Choosing a preset
 * also moves the seek bar to a preset bitrate and marks that button with a drawable. The seek bar
 * holds the bitrate minus 400, so every read and write adds or removes that offset. Nothing is
 * saved during editing: onBackPressed converts the state and stores it through
 * ActivityHelper.saveRecorderConfig before the screen closes.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.view.ExtSeekBar;
import com.pelvovik.R;

import app.ui.lifecycle.LifecycleListener;

import lib.core.utils.ActivityHelper;

/**
 * 录制设置
 *
 */
public class RecorderConfigActivity extends BaseActivity<LifecycleListener> {

    /**
     * Upper bound of the seek bar progress, not of the bitrate itself: with the 400 offset, a full
     * bar means 2600 + 400 = 3000.
     */
    public int maxBitrate = 2600;

    public ExtSeekBar seekBar;

    public RadioGroup sizeGroup;
    public RadioButton rbSize0, rbSize1, rbSize2, rbSize3;

    /**
     * Index of the chosen size preset, 0 to 3; if no button is checked when the user leaves, it
     * keeps its last value.
     */
    public int sizeIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_record_config);

        ImageView ivBack = findViewById(R.id.btnLeft);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView title = findViewById(R.id.tvTitle);
        title.setText(R.string.setting);

        rbSize0 = findViewById(R.id.rbSize_0);
        rbSize1 = findViewById(R.id.rbSize_1);
        rbSize2 = findViewById(R.id.rbSize_2);
        rbSize3 = findViewById(R.id.rbSize_3);

        seekBar = findViewById(R.id.sbBitrateBar);
        // Progress is stored as the bitrate minus 400, so 400 is the lowest bitrate the bar can
        // express; a saved bitrate of 1200 shows as progress 800.
        seekBar.setMinValue(400);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

// 设置最大值
        seekBar.setMax(maxBitrate);

// 设置初始进度值
        seekBar.setProgress(ActivityHelper.getRecorderBitrate() - 400);

        sizeGroup = findViewById(R.id.recordSizeRG);


        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All four drawables are cleared first so that only the newly checked button ends
                // up marked.
                rbSize0.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rbSize3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (checkedId == R.id.rbSize_0) {
                    // Each preset sets a bitrate through the offset: progress 0, 450, 1400 and
                    // 2600 give 400, 850, 1800 and 3000.
                    seekBar.setProgress(0);
                    rbSize0.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
                } else if (checkedId == R.id.rbSize_1) {
                    seekBar.setProgress(450);
                    rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
                } else if (checkedId == R.id.rbSize_2) {
                    seekBar.setProgress(1400);
                    rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
                } else if (checkedId == R.id.rbSize_3) {
                    seekBar.setProgress(maxBitrate);
                    rbSize3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
                }
            }
        });

        // Any stored index other than 0, 1 or 2 falls to the last preset. When check changes the
        // selection, the listener above runs and moves the seek bar to that preset's bitrate.
        int size = ActivityHelper.getRecorderSizeIndex();
        if (size == 0) {
            rbSize0.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
            sizeGroup.check(R.id.rbSize_0);
        } else if (size == 1) {
            rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
            sizeGroup.check(R.id.rbSize_1);
        } else if (size == 2) {
            rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
            sizeGroup.check(R.id.rbSize_2);
        } else {
            rbSize3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.config_rb_p, 0);
            sizeGroup.check(R.id.rbSize_3);
        }
    }

    @Override
    public void onBackPressed() {
        // Adds the 400 offset back and caps the result at 3000, so progress 1400 becomes 1800.
        int bitrate = Math.min(3000, seekBar.getProgress() + 400);
        int id = sizeGroup.getCheckedRadioButtonId();
        if (id == R.id.rbSize_0) {
            sizeIndex = 0;
        } else if (id == R.id.rbSize_1) {
            sizeIndex = 1;
        } else if (id == R.id.rbSize_2) {
            sizeIndex = 2;
        } else if (id == R.id.rbSize_3) {
            sizeIndex = 3;
        }
        // Saves before super.onBackPressed closes the screen, so the values are stored by the time
        // RESULT_OK is delivered.
        ActivityHelper.saveRecorderConfig(bitrate, sizeIndex);
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }


}
