/*
 * Hosts two switches that turn an audio clip's fade-in and fade-out on or off, writing the fade
 * amounts straight into the shared SoundInfo. setSoundInfo records the clip's on/off state as the
 * baseline flags fadeInOn and fadeOutOn. The switch listeners then restyle the rows and change the
 * clip through updateFadeState, and tell the host EditorView. Confirming compares the clip with
 * the baseline to report events, and cancelling restores the baseline; both then hide the panel
 * through onBackPressed. The host activity must implement EditorView, since onAttach casts to it.
 */
package com.cylerix.function.audio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.model.SoundInfo;

import app.editor.host.EditorView;
import app.editor.host.Toggleable;

public class AudioDiluteFragment extends BaseFragment implements Toggleable {
    public SoundInfo soundInfo;
    public EditorView listener;
    /**
     * Used twice in updateFadeState, both as the factor and as the default scale, so clips with a
     * length of at least 2000 get 10 * 10 / 100 = 1.0.
     */
    public float fadeScale = 10;
    /**
     * Baseline on/off state taken from the clip in setSoundInfo. reportFadeChanges compares
     * against it and the cancel button restores it; flipping a switch does not update it.
     */
    public boolean fadeInOn = true, fadeOutOn = true;

    public SwitchCompat fadeInSwitch;
    public SwitchCompat fadeOutSwitch;
    public LinearLayout fadeInContainer;
    public LinearLayout fadeOutContainer;
    public TextView fadeInLabel;
    public TextView fadeOutLabel;

    public static AudioDiluteFragment newInstance() {
        return new AudioDiluteFragment();
    }

    /**
     * Reports an "audio_use" event plus an on or off event for each fade whose current state (a
     * value above zero) differs from the baseline, then hides the panel. Flipping a switch and
     * flipping it back sends nothing, and with no clip the panel is only hidden.
     */
    public final void reportFadeChanges(){
        if (soundInfo != null){
            boolean fadeInOld = fadeInOn;
            if (fadeInOld != (soundInfo.getAudioFadeIn() > 0f)){
                AgentEvent.report("audio_use",true);
                if (soundInfo.getAudioFadeIn() > 0){
                    AgentEvent.report("music_dilution_input_on");
                }else {
                    AgentEvent.report("music_dilution_input_off");
                }
            }
            boolean fadeOutOld = fadeOutOn;
            if (fadeOutOld != (soundInfo.getAudioFadeOut() > 0f)){
                AgentEvent.report("audio_use",true);
                if (soundInfo.getAudioFadeOut() > 0){
                    AgentEvent.report("music_dilution_output_on");
                }else {
                    AgentEvent.report("music_dilution_output_off");
                }
            }
        }
        onBackPressed();
    }
    public final void updateFadeState(boolean in, boolean on) {
        if (soundInfo != null) {
            if (on) {
                float scale = fadeScale;
                int musicAudioDuration = soundInfo.getEnd() - soundInfo.getStart();
                // Short clips get a proportionally smaller scale. A length of 1000 gives scale 10
                // * 1000 / 2000 = 5, so the fade becomes 10 * 5 / 100 = 0.5. A length of zero
                // yields a fade of 0, which every check in this class reads as off.
                if (musicAudioDuration < 2000) {
                    scale = 10 * musicAudioDuration / 2000f;
                }
                if (in) {
                    fadeInContainer.setBackgroundResource(R.drawable.shape_2600d2ff_radius6);
                    fadeInLabel.setTextColor(getResources().getColor(R.color.t6));
                    soundInfo.setAudioFadeIn(fadeScale * scale / 100.0f);
                } else {
                    fadeOutContainer.setBackgroundResource(R.drawable.shape_2600d2ff_radius6);
                    fadeOutLabel.setTextColor(getResources().getColor(R.color.t6));
                    soundInfo.setAudioFadeOut(fadeScale * scale / 100.0f);
                }
            } else {
                if (in) {
                    fadeInContainer.setBackgroundResource(R.drawable.shape_1e1e1e_radius6);
                    fadeInLabel.setTextColor(getResources().getColor(R.color.t1));
                    soundInfo.setAudioFadeIn(0f);
                } else {
                    fadeOutContainer.setBackgroundResource(R.drawable.shape_1e1e1e_radius6);
                    fadeOutLabel.setTextColor(getResources().getColor(R.color.t1));
                    soundInfo.setAudioFadeOut(0f);
                }
            }
        }
    }
    /**
     * Stores the clip and derives the baseline flags from its fade values. If the view already
     * exists the switches are synced as well, and fadeOutSwitch is assumed set whenever
     * fadeInSwitch is, since initView assigns them together. setChecked fires a listener only on a
     * real change, and that listener then rewrites the fade value and calls setEditable on the
     * host.
     */
    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        if (soundInfo != null) {
            if (soundInfo.getAudioFadeIn() > 0){
                fadeInOn = true;
            } else {
                fadeInOn = false;
            }
            if (soundInfo.getAudioFadeOut() > 0){
                fadeOutOn = true;
            }else {
                fadeOutOn = false;
            }
            if (fadeInSwitch != null) {
                if (soundInfo.getAudioFadeIn() > 0) {
                    fadeInSwitch.setChecked(true);
                } else {
                    fadeInSwitch.setChecked(false);
                }
                if (soundInfo.getAudioFadeOut() > 0) {
                    fadeOutSwitch.setChecked(true);
                } else {
                    fadeOutSwitch.setChecked(false);
                }
            }
        }
    }

    /**
     * Takes the same path as the confirm button, so calling this reports fade changes and hides
     * the panel as a side effect; it always returns true.
     */
    @Override
    public boolean isEnabled() {
        reportFadeChanges();
        return true;
    }

    public final void initView() {
        fadeInSwitch = (SwitchCompat)$(R.id.sc_volume_in);
        fadeOutSwitch = (SwitchCompat)$(R.id.sc_volume_out);

        fadeInContainer = (LinearLayout)$(R.id.ll_volume_in);
        fadeOutContainer = (LinearLayout)$(R.id.ll_volume_out);

        fadeInLabel = (TextView)$(R.id.tv_volume_in);
        fadeOutLabel = (TextView)$(R.id.tv_volume_out);

        fadeInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (soundInfo != null){
                    updateFadeState(true,isChecked);
                    listener.setEditable(false, false);
                }
            }
        });
        fadeOutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (soundInfo != null){
                    updateFadeState(false,isChecked);
                    listener.setEditable(false, false);
                }
            }
        });
        // Covers a clip handed over before the view was built, when setSoundInfo skipped the
        // switches because fadeInSwitch was still null.
        if (soundInfo != null) {
            setSoundInfo(soundInfo);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement EditorView.
        this.listener = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        if (listener == null) {
            return -1;
        }
        listener.setVisibleState(false, false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_audio_dilute, container, false);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportFadeChanges();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A switch that differs from the baseline gets the baseline fade value back, which
                // is recomputed from the clip length rather than restored as the earlier number.
                // The switch is then set back, and its listener runs once more with the same
                // state.
                if (fadeInOn != fadeInSwitch.isChecked()){
                    updateFadeState(true,fadeInOn);
                    listener.setEditable(false, false);
                    fadeInSwitch.setChecked(fadeInOn);
                }
                if (fadeOutOn != fadeOutSwitch.isChecked()){
                    updateFadeState(false,fadeOutOn);
                    listener.setEditable(false, false);
                    fadeOutSwitch.setChecked(fadeOutOn);
                }
                onBackPressed();
            }
        });

        initView();
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Styles are set here directly because setChecked runs the listener, and with it the
        // styling, only when the state changes. If a switch disagrees with the clip, that listener
        // also rewrites the fade value.
        if (soundInfo != null) {
            if (soundInfo.getAudioFadeIn() > 0){
                fadeInSwitch.setChecked(true);
                fadeInContainer.setBackgroundResource(R.drawable.shape_2600d2ff_radius6);
                fadeInLabel.setTextColor(getResources().getColor(R.color.t6));
            } else {
                fadeInSwitch.setChecked(false);
                fadeInContainer.setBackgroundResource(R.drawable.shape_1e1e1e_radius6);
                fadeInLabel.setTextColor(getResources().getColor(R.color.t1));
            }
            if (soundInfo.getAudioFadeOut() > 0){
                fadeOutSwitch.setChecked(true);
                fadeOutContainer.setBackgroundResource(R.drawable.shape_2600d2ff_radius6);
                fadeOutLabel.setTextColor(getResources().getColor(R.color.t6));
            } else {
                fadeOutSwitch.setChecked(false);
                fadeOutContainer.setBackgroundResource(R.drawable.shape_1e1e1e_radius6);
                fadeOutLabel.setTextColor(getResources().getColor(R.color.t1));
            }
        }
    }
}
