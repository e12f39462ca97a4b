/*
 * Builds a bottom menu of image-editing buttons and shows one of three groups at a time. Mode 0
 * shows the main menu (crop, doodle). Mode 1 shows cancel plus reset, two mirrors, rotate, scale
 * and background. Mode 2 shows cancel plus doodle, text and sticker. setMenuMode stores the mode
 * and swaps visibility, and onClick turns taps into MenuListener callbacks. onCreateView inflates
 * the layout, reads the screen width and minimum edge margin, wires clicks, applies the stored
 * mode and then spaces each group across the screen.
 */
package com.pelvovik.picture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 编辑
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Plain factory: the fragment starts in mode 0, and taps do nothing until setListener is
     * called.
     */
    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    /**
     * 0：主菜单
     * 1：编辑界面
     * 2：画笔
     */
    public int menuMode = 0;

    public int getMenuMode() {
        return menuMode;
    }

    /**
     * Smallest left margin, in pixels, for the first button of each group; it stays 0 until
     * onCreateView sets it from 40dp.
     */
    public int minMargin = 0;
    /**
     * Fallback gap in raw pixels, used when the computed spacing is smaller, including when the
     * buttons are wider than the screen and the spacing goes negative.
     */
    public int defaultMargin = 4;
    /**
     * Screen width in pixels, read in onCreateView; the spacing formulas below divide it among the
     * buttons.
     */
    public int screenWidth;

    public final void layoutTransformButtons() {
        // Measuring with spec 0 (UNSPECIFIED) makes the button report its natural width, and that
        // one width is assumed for all six buttons.
        $(R.id.rb_reset).measure(0, 0);
        int viewWidth = $(R.id.rb_reset).getMeasuredWidth();
        // Splits the leftover width into seven gaps with integer division, so space remains at
        // both ends. Example: screenWidth 1080 and viewWidth 120 give (1080 - 720) / 7 = 51, so m
        // = 51. With minMargin 120 the first button gets 120 and the others 51.
        int spacing = (screenWidth - viewWidth * 6) / 7;
        int m = Math.max(defaultMargin, spacing);
        // only the first button is kept at least minMargin from the edge
        int firstMargin = Math.max(m, minMargin);
        // Only left margins are set, and setLayoutParams is called again so each new margin takes
        // effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                $(R.id.rb_reset).getLayoutParams();
        lp.setMargins(firstMargin, 0, 0, 0);
        $(R.id.rb_reset).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_mirror_h).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_mirror_h).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_mirror_v).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_mirror_v).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_rotate).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_rotate).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_scale).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_scale).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_background).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_background).setLayoutParams(lp);
    }

    /**
     * Same spacing scheme with three buttons and four gaps: 1080 wide with 150-pixel buttons gives
     * (1080 - 450) / 4 = 157.
     */
    public final void layoutDoodleButtons() {
        $(R.id.rb_doodle).measure(0, 0);
        int viewWidth = $(R.id.rb_doodle).getMeasuredWidth();
        int spacing = (screenWidth - viewWidth * 3) / 4;
        int m = Math.max(defaultMargin, spacing);
        int firstMargin = Math.max(m, minMargin);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                $(R.id.rb_doodle).getLayoutParams();
        lp.setMargins(firstMargin, 0, 0, 0);
        $(R.id.rb_doodle).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_text).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_text).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_sticker).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_sticker).setLayoutParams(lp);
    }

    /**
     * Same scheme for the two main-menu buttons with three gaps: 1080 wide with 200-pixel buttons
     * gives (1080 - 400) / 3 = 226.
     */
    public final void layoutCropButtons() {
        $(R.id.rb_menu_crop).measure(0, 0);
        int viewWidth = $(R.id.rb_menu_crop).getMeasuredWidth();
        int spacing = (screenWidth - viewWidth * 2) / 3;
        int m = Math.max(defaultMargin, spacing);
        int firstMargin = Math.max(m, minMargin);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                $(R.id.rb_menu_crop).getLayoutParams();
        lp.setMargins(firstMargin, 0, 0, 0);
        $(R.id.rb_menu_crop).setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams)
                $(R.id.rb_menu_doodle).getLayoutParams();
        lp.setMargins(m, 0, 0, 0);
        $(R.id.rb_menu_doodle).setLayoutParams(lp);
    }

    /**
     * Mode 1: cancel plus the six transform buttons; main-menu and doodle buttons are hidden.
     */
    public final void showEditButtons() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);
        setViewVisible(R.id.rb_reset, true);
        setViewVisible(R.id.rb_mirror_h, true);
        setViewVisible(R.id.rb_mirror_v, true);
        setViewVisible(R.id.rb_rotate, true);
        setViewVisible(R.id.rb_scale, true);
        setViewVisible(R.id.rb_background, true);
        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);
    }

    /**
     * Only the crop and doodle entries of the main menu stay visible, and cancel is hidden.
     */
    public final void showMenuButtons() {
        setViewVisible(R.id.rb_cancel, false);
        setViewVisible(R.id.rb_menu_crop, true);
        setViewVisible(R.id.rb_menu_doodle, true);
        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_scale, false);
        setViewVisible(R.id.rb_background, false);
        setViewVisible(R.id.rb_doodle, false);
        setViewVisible(R.id.rb_text, false);
        setViewVisible(R.id.rb_sticker, false);
    }

    /**
     * Mode 2: cancel plus doodle, text and sticker.
     */
    public final void showDoodleButtons() {
        setViewVisible(R.id.rb_cancel, true);
        setViewVisible(R.id.rb_menu_crop, false);
        setViewVisible(R.id.rb_menu_doodle, false);
        setViewVisible(R.id.rb_reset, false);
        setViewVisible(R.id.rb_mirror_h, false);
        setViewVisible(R.id.rb_mirror_v, false);
        setViewVisible(R.id.rb_rotate, false);
        setViewVisible(R.id.rb_scale, false);
        setViewVisible(R.id.rb_background, false);
        setViewVisible(R.id.rb_doodle, true);
        setViewVisible(R.id.rb_text, true);
        setViewVisible(R.id.rb_sticker, true);
    }

    /**
     * Returns to the main menu; setMenuMode repeats the field assignment and also swaps the
     * visible buttons.
     */
    public void reset() {
        this.menuMode = 0;
        setMenuMode(0);
    }

    /**
     * Any value other than 1 or 2 falls through to the main menu, so setMenuMode(5) stores 5 but
     * shows the mode-0 buttons.
     */
    public void setMenuMode(int mode) {
        this.menuMode = mode;
        if (mode == 1) { // 编辑界面
            showEditButtons();
        } else if (mode == 2) { // 涂鸦界面
            showDoodleButtons();
        } else { // 主界面
            showMenuButtons();
        }
    }

    /**
     * Changes the stored mode without touching visibility, so getMenuMode and what is on screen
     * can differ until setMenuMode runs. onCreateView applies whatever mode is stored at that
     * point.
     */
    public void setMenuModeOnly(int mode) {
        this.menuMode = mode;
    }

    public MenuListener listener;

    public void setListener(@NonNull MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Routes every button of all three groups to this fragment's onClick, which dispatches by view
     * id.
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
        // Taps are dropped while no listener is set.
        if (listener != null && menuMode != id) {
            if (id == R.id.rb_cancel) {
                // This branch does not change the mode; reset() is the method that returns to mode
                // 0.
                listener.onCancel();
            } else if (id == R.id.rb_menu_crop) {
                // The mode switches before the callback, so the listener already sees mode 1 and
                // the transform buttons.
                setMenuMode(1);
                listener.onCropMenuSelected();
            } else if (id == R.id.rb_menu_doodle) {
                // Likewise, the listener sees mode 2 and the doodle buttons when it is called.
                setMenuMode(2);
                listener.onDoodleMenuSelected();
            } else if (id == R.id.rb_reset) {
                // The transform and doodle-group buttons only forward to the listener and leave
                // the mode unchanged.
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
                listener.onText();
            } else if (id == R.id.rb_sticker) {
                listener.onSticker();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated first, since every following step works with this layout's buttons.
        rootView = inflater.inflate(R.layout.fragment_edit_menu, container, false);
        // 40dp converted to pixels; this value and screenWidth must be set before the layout
        // helpers below read them.
        minMargin = CoreUtils.dip2px(getContext(), 40.0f);
        screenWidth = CoreUtils.getMetrics().widthPixels;
        initView();
        // Applies whatever mode was stored before the view existed, for example through
        // setMenuModeOnly.
        setMenuMode(menuMode);
        // All three groups are spaced now, hidden ones included, so later mode switches only
        // change visibility.
        layoutTransformButtons();
        layoutDoodleButtons();
        layoutCropButtons();
        return rootView;
    }

    /**
     * Callbacks fired from onClick, one per button; onCropMenuSelected and onDoodleMenuSelected
     * arrive after the menu has already switched mode.
     */
    public interface MenuListener {
        void onCancel();

        void onCropMenuSelected();

        void onDoodleMenuSelected();

        void onReset();

        void onMirrorHorizontal();

        void onMirrorVertical();

        void onRotate();

        void onScale();

        void onBackground();

        void onDoodle();

        void onText();

        void onSticker();
    }
}
