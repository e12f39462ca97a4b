/*
 * Bottom menu for cover editing that shows one of three button sets and forwards clicks to an
 * EditMenuListener. The mode field picks the set: 0 the crop and doodle entry buttons, 1 the edit
 * tools, 2 the add tools. applyMode stores the mode and toggles visibility, while setMode only
 * stores it. onCreateView inflates the layout, wires each button to onClick and shows the current
 * mode's buttons. It then sets left margins so each row spreads across the screen width. Choosing
 * crop or doodle switches to mode 1 or 2 before the listener is told.
 */
package com.cylerix.function.cover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.base.lib.utils.CoreUtils;

public class CoverEditMenuFragment extends BaseFragment implements View.OnClickListener {
    public static CoverEditMenuFragment newInstance() {
        return new CoverEditMenuFragment();
    }

    /**
     * Receives every click; while it is null, onClick ignores all buttons.
     */
    public EditMenuListener listener;

    // 0主菜单  1编辑  2添加
    public int mode = 0;
    /**
     * Minimum left margin for the first button of each row, in pixels, set from 40 dp in
     * onCreateView.
     */
    public int startMargin = 0;
    /**
     * Row width in pixels used by the distribute methods; it is set in onCreateView before they
     * run.
     */
    public int screenWidth;
    /**
     * Floor for any computed gap, in pixels, so a row of wide buttons still gets a positive margin
     * instead of a zero or negative one.
     */
    public int minGap = 4;

    /**
     * Each show method sets all twelve buttons, so switching modes never leaves buttons from an
     * earlier mode visible; here only the crop and doodle entry buttons remain.
     */
    public final void showMainToolbar() {
        setViewVisibility(R.id.rb_cancel, false);
        setViewVisibility(R.id.rb_menu_crop, true);
        setViewVisibility(R.id.rb_menu_doodle, true);

        setViewVisibility(R.id.rb_reset, false);
        setViewVisibility(R.id.rb_mirror_h, false);
        setViewVisibility(R.id.rb_mirror_v, false);
        setViewVisibility(R.id.rb_rotate, false);
        setViewVisibility(R.id.rb_scale, false);
        setViewVisibility(R.id.rb_background, false);

        setViewVisibility(R.id.rb_doodle, false);
        setViewVisibility(R.id.rb_text, false);
        setViewVisibility(R.id.rb_sticker, false);
    }

    /**
     * Cancel plus the six edit tools laid out by distributeRowOne.
     */
    public final void showEditToolbar() {
        setViewVisibility(R.id.rb_cancel, true);
        setViewVisibility(R.id.rb_menu_crop, false);
        setViewVisibility(R.id.rb_menu_doodle, false);

        setViewVisibility(R.id.rb_reset, true);
        setViewVisibility(R.id.rb_mirror_h, true);
        setViewVisibility(R.id.rb_mirror_v, true);
        setViewVisibility(R.id.rb_rotate, true);
        setViewVisibility(R.id.rb_scale, true);
        setViewVisibility(R.id.rb_background, true);

        setViewVisibility(R.id.rb_doodle, false);
        setViewVisibility(R.id.rb_text, false);
        setViewVisibility(R.id.rb_sticker, false);
    }

    /**
     * Cancel plus the doodle, text and sticker buttons laid out by distributeRowTwo.
     */
    public final void showAddToolbar() {
        setViewVisibility(R.id.rb_cancel, true);
        setViewVisibility(R.id.rb_menu_crop, false);
        setViewVisibility(R.id.rb_menu_doodle, false);

        setViewVisibility(R.id.rb_reset, false);
        setViewVisibility(R.id.rb_mirror_h, false);
        setViewVisibility(R.id.rb_mirror_v, false);
        setViewVisibility(R.id.rb_rotate, false);
        setViewVisibility(R.id.rb_scale, false);
        setViewVisibility(R.id.rb_background, false);

        setViewVisibility(R.id.rb_doodle, true);
        setViewVisibility(R.id.rb_text, true);
        setViewVisibility(R.id.rb_sticker, true);
    }

    public void resetMode() {
        this.mode = 0;
        applyMode(mode);
    }

    /**
     * Any value other than 1 or 2 shows the main buttons but is still stored, so getMode returns
     * it unchanged.
     */
    public void applyMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            showEditToolbar();
        } else if (mode == 2) {
            showAddToolbar();
        } else {
            showMainToolbar();
        }
    }

    /**
     * Stores the mode without touching the views. The buttons follow it only at the next applyMode
     * or onCreateView, so a mode set before the view exists takes effect when the view is created.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(@NonNull EditMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Registers this fragment as the click handler for all twelve buttons; it needs the inflated
     * root, so onCreateView calls it only after inflation.
     */
    public final void initView() {
        $(R.id.rb_cancel).setOnClickListener(this);
        $(R.id.rb_menu_crop).setOnClickListener(this);
        $(R.id.rb_menu_doodle).setOnClickListener(this);
        $(R.id.rb_reset).setOnClickListener(this);
        $(R.id.rb_mirror_h).setOnClickListener(this);
        $(R.id.rb_mirror_v).setOnClickListener(this);
        $(R.id.rb_rotate).setOnClickListener(this);
        $(R.id.rb_scale).setOnClickListener(this);
        $(R.id.rb_background).setOnClickListener(this);

        $(R.id.rb_doodle).setOnClickListener(this);
        $(R.id.rb_text).setOnClickListener(this);
        $(R.id.rb_sticker).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (null == listener || mode == id) {
            return;
        }

        // Crop and doodle switch the toolbar before their callbacks, so the listener already sees
        // mode 1 or 2 through getMode. Every other button leaves the mode as it is, cancel
        // included.
        if (id == R.id.rb_cancel) {
            listener.onCancel();
        } else if (id == R.id.rb_menu_crop) {
            applyMode(1);
            listener.onCropMenu();
        } else if (id == R.id.rb_menu_doodle) {
            applyMode(2);
            listener.onDoodleMenu();
        } else if (id == R.id.rb_reset) {
            listener.onReset();

        } else if (id == R.id.rb_mirror_h) {
            listener.onMirrorHorizontal();
        } else if (id == R.id.rb_mirror_v) {
            listener.onMirrorVertical();
        } else if (id == R.id.rb_rotate) {
            listener.onRotate();
        } else if (id == R.id.rb_scale) {
            listener.onScale();
        } else if (id == R.id.rb_background) {
            listener.onBackground();

        } else if (id == R.id.rb_doodle) {
            listener.onDoodle();
        } else if (id == R.id.rb_text) {
            listener.onTextSelected();
        } else if (id == R.id.rb_sticker) {
            listener.onStickerSelected();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root must exist before the buttons are wired or shown, and startMargin and
        // screenWidth must be set before the three distribute methods read them.
        mRoot = inflater.inflate(R.layout.fragment_edit_menu, container, false);
        startMargin = CoreUtils.dpToPx(40.0F);
        screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
        initView();
        applyMode(mode);
        distributeRowOne();
        distributeRowTwo();
        distributeRowThree();
        return mRoot;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Spreads six edit buttons over the screen width with equal left margins, assuming they all
     * measure as wide as rb_reset. Example: a 1080 px screen and 120 px items leave 360, so the
     * gap would be 51; with startMargin at 120 px, the first item starts at 120 and the other 240
     * px are split into six gaps of 40. Remainder pixels from the integer division fall at the end.
     */
    public final void distributeRowOne() {
        // Calculate the first item position
        // 1. Calculate the item width of the first row
        $(R.id.rb_reset).measure(0, 0);
        // measure(0, 0) passes an UNSPECIFIED spec, so the measured width is the button's own
        // wanted size, which is available before layout has run.
        int itemWidth = $(R.id.rb_reset).getMeasuredWidth();
        // 2. Calculate the remaining width
        int widthDiff = screenWidth - (itemWidth * 6);
        // 3. Calculate the gap, add 1 because of the end
        int gap = Math.max(minGap, widthDiff / 7);
        // 4. Calculate the first item start position
        int startPosition = Math.max(gap, startMargin);
        if (startPosition > gap) {
            // The larger start margin leaves five inner gaps plus the end one
            gap = Math.max(minGap, (widthDiff - startPosition) / 6);
        }
        // 5. Apply
        LinearLayout.LayoutParams resetParams = (LinearLayout.LayoutParams) $(R.id.rb_reset).getLayoutParams();
        resetParams.setMargins(startPosition, 0, 0, 0);
        $(R.id.rb_reset).setLayoutParams(resetParams);

        // Add the gap to other items
        LinearLayout.LayoutParams mirrorHParams = (LinearLayout.LayoutParams) $(R.id.rb_mirror_h).getLayoutParams();
        mirrorHParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_mirror_h).setLayoutParams(mirrorHParams);
        LinearLayout.LayoutParams mirrorVParams = (LinearLayout.LayoutParams) $(R.id.rb_mirror_v).getLayoutParams();
        mirrorVParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_mirror_v).setLayoutParams(mirrorVParams);
        LinearLayout.LayoutParams rotateParams = (LinearLayout.LayoutParams) $(R.id.rb_rotate).getLayoutParams();
        rotateParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_rotate).setLayoutParams(rotateParams);
        LinearLayout.LayoutParams scaleParams = (LinearLayout.LayoutParams) $(R.id.rb_scale).getLayoutParams();
        scaleParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_scale).setLayoutParams(scaleParams);
        LinearLayout.LayoutParams backgroundParams = (LinearLayout.LayoutParams) $(R.id.rb_background).getLayoutParams();
        backgroundParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_background).setLayoutParams(backgroundParams);
    }

    /**
     * Spreads doodle, text and sticker using rb_doodle's width for all three. Unlike row one, the
     * gap is not recomputed when startMargin is larger, so a larger start moves the row right by
     * the difference. Example: a 1080 px screen and 200 px items leave 480, a gap of 120, and the
     * row starts at max(120, startMargin).
     */
    public final void distributeRowTwo() {
        $(R.id.rb_doodle).measure(0, 0);
        int itemWidth = $(R.id.rb_doodle).getMeasuredWidth();
        int widthDiff = screenWidth - (itemWidth * 3);
        // 3 items with 4 gaps
        int gap = Math.max(minGap, widthDiff / 4);
        int startPosition = Math.max(gap, startMargin);

        LinearLayout.LayoutParams doodleParams = (LinearLayout.LayoutParams) $(R.id.rb_doodle).getLayoutParams();
        doodleParams.setMargins(startPosition, 0, 0, 0);
        $(R.id.rb_doodle).setLayoutParams(doodleParams);

        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) $(R.id.rb_text).getLayoutParams();
        textParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_text).setLayoutParams(textParams);
        LinearLayout.LayoutParams stickerParams = (LinearLayout.LayoutParams) $(R.id.rb_sticker).getLayoutParams();
        stickerParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_sticker).setLayoutParams(stickerParams);
    }

    /**
     * Same scheme for the crop and doodle entry buttons, sized by rb_menu_crop. Example: a 1080 px
     * screen and 300 px items leave 480, so the gap is 160 and the first button starts at max(160,
     * startMargin).
     */
    public final void distributeRowThree() {
        $(R.id.rb_menu_crop).measure(0, 0);
        int itemWidth = $(R.id.rb_menu_crop).getMeasuredWidth();
        int widthDiff = screenWidth - (itemWidth * 2);
        // 2 items with 3 gaps
        int gap = Math.max(minGap, widthDiff / 3);
        int startPosition = Math.max(gap, startMargin);

        LinearLayout.LayoutParams cropParams = (LinearLayout.LayoutParams) $(R.id.rb_menu_crop).getLayoutParams();
        cropParams.setMargins(startPosition, 0, 0, 0);
        $(R.id.rb_menu_crop).setLayoutParams(cropParams);

        LinearLayout.LayoutParams doodleParams = (LinearLayout.LayoutParams) $(R.id.rb_menu_doodle).getLayoutParams();
        doodleParams.setMargins(gap, 0, 0, 0);
        $(R.id.rb_menu_doodle).setLayoutParams(doodleParams);
    }

    /**
     * One callback per button id handled in onClick; onCropMenu and onDoodleMenu arrive after the
     * fragment has already switched to the matching mode.
     */
    public interface EditMenuListener {

        void onCancel();

        void onCropMenu();

        void onDoodleMenu();

        void onBackground();


        void onReset();

        void onMirrorHorizontal();

        void onMirrorVertical();

        void onRotate();

        void onScale();


        void onDoodle();

        void onTextSelected();

        void onStickerSelected();

    }

}
