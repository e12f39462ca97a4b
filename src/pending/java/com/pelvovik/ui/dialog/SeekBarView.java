/*
 * A RelativeLayout that inflates a description label and an ExtSeekBar2, then relays the bar's
 * change callbacks and tip-text requests to one OnSeekBarListener supplied by the caller. Touches
 * on a separate overlay view are passed, together with the bar, to TimeUtils.dispatchSeekBarTouch.
 * Each relay reads the listener at the moment it fires, so it can be set or replaced at any time,
 * and events that arrive while it is null are dropped. After construction, callers use init to
 * place the thumb and set the label text.
 */
package com.pelvovik.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;

import lib.editor.util.TimeUtils;
import lib.editor.widget.seekbar.SeekBarTipListener;

public class SeekBarView extends RelativeLayout {

    public TextView descText;
    public ExtSeekBar2 seekBar;
    public OnSeekBarListener listener;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls in initViews must run after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_seekbar_dialog_view, this);
        initViews();
    }

    public final void initViews() {
        descText = (TextView) findViewById(R.id.tvDesc);
        seekBar = (ExtSeekBar2) findViewById(R.id.sbTransitionTime);

        findViewById(R.id.seekTouch).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The helper returns a boxed Boolean; a null result is read as not consumed, which
                // lets the touch continue to other handlers and avoids an unboxing
                // NullPointerException.
                Boolean isOk = TimeUtils.dispatchSeekBarTouch(seekBar, motionEvent);
                if (isOk != null) {
                    return isOk;
                }
                return false;
            }
        });
        seekBar.setOnCustomListener(new SeekBarTipListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    /**
     * Returns null when no listener is set, so callers of the tip text must accept null.
     */
    private String fetchTipText(int progress) {
        if (listener != null) {
            return listener.getTipText(seekBar, progress);
        }
        return null;
    }

    public String getTipText2(int progress) {
        return fetchTipText(progress);
    }

    /**
     * Returns 0 while the bar has not been found, for example if a subclass calls this before
     * initViews.
     */
    public int getMax() {
        if (seekBar != null) {
            return seekBar.getMax();
        }
        return 0;
    }

    /**
     * The index becomes the bar's progress directly. The parameter name shadows the field, which
     * is why the field is reached through this.
     */
    public void init(int index, String descText) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(index);
        this.descText.setText(descText);
    }

    public void setOnSeekBarListener(OnSeekBarListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the owner of this view; getTipText supplies the tip string for a given
     * progress value.
     */
    public interface OnSeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        String getTipText(SeekBar seekBar, int progress);
    }

}
