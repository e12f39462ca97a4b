/*
 * Bottom-sheet colour picker that edits one HSV triple shared by every handler: a hue strip sets
 * hsv[0], a saturation/value plate sets hsv[1] and hsv[2], and each change is reported as an ARGB
 * int through onColorChange. getInstance shows the dialog so onCreate looks up the views, then
 * bindData seeds hsv from the start colour, wires the listeners and defers placing the hue marker
 * and plate cursor until the plate has been laid out. Cancel hands the start colour, position and
 * offset back unchanged, while confirm only calls onSure.
 */
package com.cylerix.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.view.widgets.colorpicker.ColorPlateView;

import app.dialog2.AppDialog;

public class ColorPickerDialog extends AppDialog {
    public ColorPlateView colorPlate;
    public ImageView plateCursor;
    /**
     * Hue in degrees 0..360, then saturation and value in 0..1; read by buildColor and
     * updateCursor.
     */
    public final float[] hsv = new float[3];
    public int alpha;
    public ViewGroup container;
    public Context context;

    public View colorProgress;
    public View colorBar;
    public RelativeLayout.LayoutParams colorBarParams;

    /**
     * Scratch RGB channels that setColorByProgress resets and refills on each call, so their
     * initial values are never used for a colour.
     */
    public int red = 255;
    public int green = 0;
    public int blue = 0;
    public int segment = 0;

    /**
     * Captured in bindData and returned untouched through onDismiss.
     */
    public int startColor;
    public int startPosition;
    public float startOffset;
    public OnClickListener listener;

    public ColorPickerDialog(Context context) {
        super(context, R.style.DialogSpeechContent);
        this.context = context;
    }

    public static ColorPickerDialog getInstance(Context context, int startColor, int startPosition, float startOffset) {
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                return null;
            }
        }
        ColorPickerDialog dialog = new ColorPickerDialog(context);
        Window window = dialog.getWindow();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        dialog.bindData(context, startColor, startPosition, startOffset);
        return dialog;
    }

    public void bindData(Context context, int startColor, int startPosition,  float startOffset) {
        this.startColor = startColor;
        this.startPosition = startPosition;
        this.startOffset = startOffset;
        // OR-ing with opaque black forces the alpha byte to 0xFF, so alpha is 255 here and colours
        // built from it are opaque.
        int color = Color.BLACK | startColor;
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        colorPlate.setHue(getColorHue());
        initListeners();
        // Runs last so that the deferred layout pass sees the hue, saturation and value just
        // loaded.
        setupLayoutListener();
    }

    public float getColorHue() {
        return hsv[0];
    }

    public void setColorHue(float hue) {
        hsv[0] = hue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_color_picker_view);
        colorPlate = (ColorPlateView) findViewById(R.id.color_plate);
        plateCursor = (ImageView) findViewById(R.id.plate_cursor);
        container = (ViewGroup) findViewById(R.id.container);
        colorProgress = findViewById(R.id.ll_color_progress);
        colorBar = findViewById(R.id.view_color_bar);
        colorBarParams = (RelativeLayout.LayoutParams) colorBar.getLayoutParams();
        TextView tvBootomTitle = findViewById(R.id.tvBottomTitle);
        tvBootomTitle.setText(context.getResources().getString(R.string.index_txt_color));
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public final int buildColor() {
        // Keeps only the RGB bits of the HSV conversion and replaces the alpha byte with the
        // stored alpha.
        return Color.HSVToColor(hsv) & 0x00ffffff | (alpha << 24);
    }

    public final float getSaturation() {
        return hsv[1];
    }

    public final void setSaturation(float saturation) {
        hsv[1] = saturation;
    }

    public final float getValue() {
        return hsv[2];
    }

    public final void setValue(float value) {
        hsv[2] = value;
    }

    public final void setupLayoutListener() {
        // post plus a one-shot global layout listener makes the measured sizes non-zero before the
        // marker and cursor are placed; the listener removes itself after the first pass.
        colorPlate.post(new Runnable() {
            @Override
            public void run() {
                colorPlate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        updateHueBar();
                        updateCursor();
                        colorPlate.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        });
    }

    public final void initListeners() {
        findViewById(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSure();
                }
                dismiss();
            }
        });
        findViewById(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss(startColor, startPosition, startOffset);
                }
                dismiss();
            }
        });
        colorPlate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        float x = event.getX();
                        float y = event.getY();
                        // Clamping to the plate bounds keeps saturation and value inside 0..1 even
                        // when the finger slides outside the plate.
                        if (x < 0f) {
                            x = 0;
                        }
                        if (x > colorPlate.getMeasuredWidth()) {
                            x = colorPlate.getMeasuredWidth();
                        }
                        if (y < 0f) {
                            y = 0f;
                        }
                        if (y > colorPlate.getMeasuredHeight()) {
                            y = colorPlate.getMeasuredHeight();
                        }
                        // Saturation grows left to right and value falls top to bottom: on a
                        // 300x200 plate, x=150 and y=50 give saturation 0.5 and value 0.75.
                        setSaturation(1f / colorPlate.getMeasuredWidth() * x);
                        setValue(1f - (1f / colorPlate.getMeasuredHeight() * y));
                        updateCursor();
                        if (listener != null) {
                            listener.onColorChange(buildColor());
                        }
                        // Only down, move and up are consumed; any other action, such as cancel,
                        // returns false.
                        handled = true;
                        break;

                    default:
                        break;
                }
                return handled;
            }
        });

        colorProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int width = colorProgress.getWidth();
                float eventX = event.getX();
                float progress = 0;

                // Within half a marker width of either edge, the marker is pinned to that edge and
                // progress snaps to 0 or 100. Elsewhere the marker is centred on the finger and
                // progress is the share of the width, so x=200 on a 400 px strip gives 50.
                if (eventX < colorBar.getWidth() / 2.0){
                    colorBarParams.leftMargin = 0;
                } else if (eventX > (width - colorBar.getWidth() / 2.0)) {
                    colorBarParams.leftMargin = width - colorBar.getWidth();
                    progress = 100;
                } else {
                    progress = event.getX() / width * 100;
                    colorBarParams.leftMargin = (int) (eventX - colorBar.getWidth() / 2);
                }
                colorBar.setLayoutParams(colorBarParams);
                setColorByProgress((int) progress);
                // Every action, including up, is consumed and re-applies the colour.
                return true;
            }
        });
    }

    public final void updateCursor() {
        float x = getSaturation() * colorPlate.getMeasuredWidth();
        float y = (1f - getValue()) * colorPlate.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) plateCursor.getLayoutParams();
        // Margins are relative to the container's content area, so its padding is subtracted, and
        // half the cursor size is removed to centre the cursor on the point.
        layoutParams.leftMargin = (int) (colorPlate.getLeft() + x - Math.floor((plateCursor.getMeasuredWidth() / 2)) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (colorPlate.getTop() + y - Math.floor((plateCursor.getMeasuredHeight() / 2)) - container.getPaddingTop());
        plateCursor.setLayoutParams(layoutParams);
    }

    public final void setColorByProgress(int progress) {
        red = 0;
        green = 0;
        blue = 0;
        float curProgress = progress;
        // The 0..100 range is split into six equal bands around the colour wheel, and sp is the
        // position within the band, from 0 to 1. Progress 25 gives band 1 with sp about 0.5, so
        // green is 255 and red 127, a hue near 90 degrees. Progress 100 gives band 6, which falls
        // to the default of pure red.
        segment = (int) (curProgress / 16.666666f);
        float sp = (curProgress % 16.666666f) / 16.666666f;

        switch (segment) {
            case 0:
                red = 255;
                green = (int)  (255f * sp);
                break;
            case 1:
                green = 255;
                red = (int)  ((1 - sp) * 255f);
                break;
            case 2:
                green = 255;
                blue = (int)  (255f * sp);
                break;
            case 3:
                blue = 255;
                green = (int)  ((1 - sp) * 255f);
                break;
            case 4:
                blue = 255;
                red = (int)  (255f * sp);
                break;
            case 5:
                red = 255;
                blue = (int)  ((1 - sp) * 255f);
                break;
            default:
                red = 255;
                break;
        }
        float hue;
        float[] hsvTemp = new float[3];
        // Round-trips through RGB only to obtain the hue. Saturation and value in hsv are left as
        // they are, so the plate selection keeps its place.
        int color = Color.rgb(red, green, blue);
        Color.colorToHSV(color, hsvTemp);
        hue = hsvTemp[0];
        setColorHue(hue);
        colorPlate.setHue(hue);
        if (listener != null) {
            listener.onColorChange(buildColor());
        }
    }

    public final void updateHueBar() {
        // Maps the hue linearly onto the strip width, so hue 90 on a 400 px strip gives a 100 px
        // margin. Here the marker's left edge, not its centre, sits on that point.
        int progressX = (int) (getColorHue() * colorProgress.getWidth() / 360.0f);
        colorBarParams.leftMargin = progressX;
        colorBar.setLayoutParams(colorBarParams);
    }

    /**
     * onColorChange fires on every plate or hue-strip move; onSure and onDismiss fire just before
     * the dialog closes.
     */
    public interface OnClickListener {
        void onSure();
        void onDismiss(int startColor, int startPosition, float startOffset);
        void onColorChange(int color);
    }
}
