/*
 * Runs the bottom edit menu of the editing screen as a set of stacked levels, keyed by the pair
 * menuId and menuLevel. Level changes go through openMenuInternal or selectMenuInternal into
 * refreshMenuLayout, which cross-fades the level-two and level-three rows and shows one panel, and
 * into animateMenuPanel, which slides the menu container and runs a callback object at the right
 * moment. Button clicks arrive through MenuClickListener or MenuClickFactory and reach
 * dispatchMenuClick, which offers the id to every handle* method; a match is forwarded to the
 * MenuActionHandler. The attached activity, seen as EditActivityCallback, supplies playhead,
 * scenes, collages and sounds, and pushes playhead updates back through PositionListener. A
 * separate slide strip beside the timeline is placed and enabled from the selected TimeDataInfo
 * and the playhead.
 */
package com.pelvovik.fragment.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.FileUtil;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.ReboundHScrollView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import app.base.utils.DensityUtils;
import app.common.ui.DrawableTintUtil;
import app.common.ui.anim.ViewAnimUtil;
import app.common.utils.anim.AnimUtils;
import app.common.utils.layout.LayoutDirectionUtil;
import app.multitrack.edit.menu.MenuClickFactory;
import app.multitrack.edit.menu.MenuClickListener;
import app.multitrack.edit.menu.MenuCloseCallback;
import app.multitrack.edit.menu.MenuCollapseRunnable;
import app.multitrack.edit.menu.MenuDelayedRunnable;
import app.multitrack.edit.menu.MenuExpandCallback;
import app.multitrack.edit.menu.MenuHideCallback;
import app.multitrack.edit.menu.MenuLevelCallback;
import app.multitrack.edit.menu.MenuPanelRunnable;
import app.multitrack.edit.menu.MenuScrollResetRunnable;
import app.multitrack.edit.menu.MenuScrollRunnable;
import app.multitrack.edit.menu.MenuShowCallback;
import app.multitrack.edit.menu.MenuToggleCallback;
import app.multitrack.edit.menu.PipCutoutRunnable;
import app.multitrack.edit.menu.PreviewMenuRunnable;
import app.multitrack.edit.menu.SlideDelayedRunnable;
import app.multitrack.listener.EditActivityCallback;
import app.multitrack.listener.MenuActionHandler;
import app.multitrack.listener.PositionListener;
import app.multitrack.utils.CollagePositionUtil;
import app.multitrack.utils.FeatureGateUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Handles only the three cancel buttons through its own onClick; every other button reaches this
 * fragment through listener objects that hold a reference to it and call back into
 * dispatchMenuClick or the slide handlers.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PositionListener {
    /**
     * Host activity, set in onAttach by casting the context; onCreateView and onDestroy check it
     * for null before registering or unregistering the position listener.
     */
    public EditActivityCallback editor;
    /**
     * Receiver of every menu action; onClick and dispatchMenuClick return at once while it is
     * null, so clicks before setMenuCallback are dropped.
     */
    public MenuActionHandler menuCallback;

    /**
     * Code of the panel to show; refreshMenuLayout switches on it, and getLevelKey folds several
     * values into shared keys for levelExpanded.
     */
    public int menuId = 0;

    /**
     * Menu depth: 2 shows the level-two row, 3 and 4 show the level-three row; onBackPressed and
     * isMenuVisibleAndLevel read it, and values above 2 block level-two expand and collapse.
     */
    public int menuLevel = 1;
    /**
     * Only selectMenuInternal sets it; under menuId 56 the values 33 and 34 hide audio buttons,
     * and the recording-text button passes 32 instead of 44 when it equals 32.
     */
    public int subMenuId = 0;
    public LinearLayout secondLevelLayout;
    /**
     * Time of the last dispatched click; dispatchMenuClick drops any click that arrives less than
     * 200 ms after it.
     */
    public long lastActionTime;
    /**
     * Activity view whose height setMenuHeightRatio animates; its tag caches the first measured
     * full height as an Integer, and refreshMenuLayout reads a null tag as not yet measured.
     */
    public CenterlineView centerLine;
    public ReboundHScrollView menuScroll;
    public EditZoomRelativeLayout thumbnailLayout;
    /**
     * Holds an entry per level key while that key's level-two row is pushed off screen; only
     * Boolean.TRUE is ever stored, so presence of the key, not its value, is what the code tests.
     */
    public HashMap<Integer, Boolean> levelExpanded = new HashMap<>();
    public HorizontalScrollView levelTwoScroll;
    public HorizontalScrollView levelThreeScroll;
    public View threeLineView;
    public ImageView cancelTwo;
    public ImageView cancelThree;
    public ImageView cancelFour;
    /**
     * Screen width in pixels, read in onCreateView before any layout method; every row width and
     * gap below is derived from it.
     */
    public int screenWidth;
    /**
     * Minimum left margin for evenly spaced rows, 40 dp converted to pixels in onCreateView; at
     * density 3 that is 120 px.
     */
    public int sidePadding = 0;

    public LinearLayout editMenuLayout;
    public LinearLayout audioMenuLayout;
    public LinearLayout textStickerMenuLayout;
    public LinearLayout effectMenuLayout;
    public LinearLayout filterMenuLayout;
    public LinearLayout menuBackground;
    public LinearLayout menuWatermark;
    public LinearLayout menuSpeed;
    public LinearLayout menuAnim;
    //抠图
    public View pipCutoutButton;

    public LinearLayout menuEdit3;
    public LinearLayout menuText3;
    public LinearLayout menuSticker3;
    public LinearLayout menuDoodle3;
    public LinearLayout menuAudio3;
    public LinearLayout menuDelCopy3;
    public LinearLayout menuMosaic3;
    public LinearLayout menuPip3;
    public LinearLayout menuEffect3;
    public LinearLayout menuFilter3;

    public FrameLayout slideLayout;
    public LinearLayout slideLeftLayout;
    public LinearLayout slideRightLayout;
    public ImageView slideLeftIcon;
    public ImageView slideRightIcon;
    public ImageView slideStartIcon;
    public ImageView slideEndIcon;

    /**
     * Looked up lazily from the activity in animateMenuPanel; its selected state is the flag for
     * whether the bottom panel is currently expanded.
     */
    public View menuContainer;
    /**
     * Timeline item the slide strip acts on; showSlideForTime sets it and handleSlideClick
     * replaces it with the item returned by refreshFromSlide.
     */
    public TimeDataInfo selectedTimeData;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuCallback(MenuActionHandler menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // EditActivityCallback.
        editor = (EditActivityCallback) context;
    }

    @Override
    public void onPlayerCompletion() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The sizes below must be set before initView and layoutAllButtons, since every row width
        // is computed from screenWidth and sidePadding.
        mRoot = inflater.inflate(R.layout.fragment_menu_edit, container, false);
        sidePadding = CoreUtils.dip2px(getContext(), 40.0F);
        screenWidth = CoreUtils.getMetrics().widthPixels;
        initView();
        layoutAllButtons();
        // Replays whatever menuId and menuLevel were stored before the view existed; on a fresh
        // fragment that is 0 and 1, so refreshMenuLayout hides every panel and no level branch or
        // switch case matches.
        openMenuWithLevel(menuId, menuLevel);
        // Registration is balanced by the unregister call in onDestroy; position updates then
        // arrive in onGetPosition.
        if (editor != null) {
            editor.registerPositionListener(this);
        }
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editor != null) {
            editor.unregisterPositionListener(this);
        }
    }

    /**
     * Views outside the fragment root, such as the center line, the main scroll and the slide
     * strip, are fetched from the activity; if no activity is available they stay null, and
     * methods that check for null, like setMenuHeightRatio and postScrollReset, then do nothing.
     */
    public final void initView() {
        if (getSafeActivity() != null) {
            centerLine = getSafeActivity().findViewById(R.id.center_line);
            menuScroll = getSafeActivity().findViewById(R.id.hsv_menu);
            thumbnailLayout = getSafeActivity().findViewById(R.id.rl_thumbnail);
        }

        levelTwoScroll = (HorizontalScrollView) $(R.id.hsv_level_two);
        levelThreeScroll = (HorizontalScrollView) $(R.id.hsv_level_three);
        threeLineView = $(R.id.view_three_line);

        cancelTwo = (ImageView) $(R.id.rb_cancel_2);
        // Starts the level-two cancel icon at 45 degrees, the collapsed angle that
        // collapseLevelTwo and toggleLevelTwo return it to; 90 degrees marks the expanded state.
        cancelTwo.animate().rotation(45.0F);
        cancelThree = (ImageView) $(R.id.rb_cancel_3);
        cancelFour = (ImageView) $(R.id.rb_cancel_4);

        secondLevelLayout = (LinearLayout) $(R.id.ll_second_level);
        editMenuLayout = (LinearLayout) $(R.id.ll_menu_edit);
        audioMenuLayout = (LinearLayout) $(R.id.ll_menu_audio);
        textStickerMenuLayout = (LinearLayout) $(R.id.ll_menu_text_sticker);
        effectMenuLayout = (LinearLayout) $(R.id.ll_menu_effect);
        filterMenuLayout = (LinearLayout) $(R.id.ll_menu_filter);
        menuBackground = (LinearLayout) $(R.id.ll_menu_background);
        menuWatermark = (LinearLayout) $(R.id.ll_menu_watermark);
        LinearLayout threeLevels = (LinearLayout) $(R.id.ll_three_levels);
        menuSpeed = (LinearLayout) $(R.id.ll_menu3_speed);
        menuAnim = (LinearLayout) $(R.id.ll_menu3_anim);
        menuEdit3 = (LinearLayout) $(R.id.ll_menu3_edit);
        menuText3 = (LinearLayout) $(R.id.ll_menu3_text);
        menuSticker3 = (LinearLayout) $(R.id.ll_menu3_sticker);
        menuDoodle3 = (LinearLayout) $(R.id.ll_menu3_doodle);
        menuAudio3 = (LinearLayout) $(R.id.ll_menu3_audio);
        menuDelCopy3 = (LinearLayout) $(R.id.ll_menu3_del_copy);
        menuMosaic3 = (LinearLayout) $(R.id.ll_menu3_mosaic);
        menuPip3 = (LinearLayout) $(R.id.ll_menu3_pip);
        menuEffect3 = (LinearLayout) $(R.id.ll_menu3_effect);
        menuFilter3 = (LinearLayout) $(R.id.ll_menu3_filter);
        pipCutoutButton = $(R.id.btn_pip_cutout);

        AppCompatActivity activity = getSafeActivity();
        if (activity != null) {
            // One MenuClickFactory instance is shared by the four slide icons, which route back to
            // onSlideMenuClick.
            View.OnClickListener listener = getClickListener();
            slideLayout = activity.findViewById(R.id.fl_slide);
            slideLeftLayout = activity.findViewById(R.id.ll_slide_left);
            slideRightLayout = activity.findViewById(R.id.ll_slide_right);
            slideLeftIcon = activity.findViewById(R.id.iv_slide_left);
            slideRightIcon = activity.findViewById(R.id.iv_slide_right);
            slideStartIcon = activity.findViewById(R.id.iv_slide_start_current);
            slideEndIcon = activity.findViewById(R.id.iv_slide_end_current);
            slideEndIcon.setOnClickListener(listener);
            slideStartIcon.setOnClickListener(listener);
            slideLeftIcon.setOnClickListener(listener);
            slideRightIcon.setOnClickListener(listener);
        }

        // The three cancel buttons are the only views routed to this fragment's own onClick.
        cancelTwo.setOnClickListener(this);
        cancelThree.setOnClickListener(this);
        cancelFour.setOnClickListener(this);
        bindMenuClickListeners();
    }


    /**
     * Attaches a single shared MenuClickListener to every menu button, but only when the device
     * runs below API 21; on API 21 and above this method sets no listeners at all.
     */
    public final void bindMenuClickListeners() {
        if (Build.VERSION.SDK_INT < 21) {
            View.OnClickListener clickListener = new MenuClickListener(this);
            $(R.id.btn_matchcut).setOnClickListener(clickListener);
            $(R.id.btn_background).setOnClickListener(clickListener);
            $(R.id.btn_cutout).setOnClickListener(clickListener);
            $(R.id.btn_style).setOnClickListener(clickListener);
            $(R.id.btn_delete).setOnClickListener(clickListener);

            $(R.id.rb_sticker).setOnClickListener(clickListener);
            $(R.id.btn_identify_txt).setOnClickListener(clickListener);
            $(R.id.btn_recording_txt).setOnClickListener(clickListener);
            $(R.id.btn_batch_word).setOnClickListener(clickListener);
            $(R.id.btn_text_batch_word).setOnClickListener(clickListener);
            $(R.id.btn_main_identify_txt).setOnClickListener(clickListener);
            $(R.id.rb_text).setOnClickListener(clickListener);
            $(R.id.rb_effect).setOnClickListener(clickListener);
            $(R.id.btn_proportion).setOnClickListener(clickListener);
            $(R.id.btn_edit).setOnClickListener(clickListener);
            $(R.id.btn_time).setOnClickListener(clickListener);
            $(R.id.btn_split).setOnClickListener(clickListener);
            $(R.id.btn_speed).setOnClickListener(clickListener);
            $(R.id.btn_copy).setOnClickListener(clickListener);
            $(R.id.btn_upside_down).setOnClickListener(clickListener);
            $(R.id.btn_anim).setOnClickListener(clickListener);
            $(R.id.btn_transition).setOnClickListener(clickListener);
            $(R.id.btn_volume).setOnClickListener(clickListener);
            $(R.id.btn_switch_pip).setOnClickListener(clickListener);
            $(R.id.btn_replace).setOnClickListener(clickListener);
            $(R.id.btn_filter).setOnClickListener(clickListener);
            $(R.id.btn_adjust).setOnClickListener(clickListener);
            $(R.id.btn_beauty).setOnClickListener(clickListener);
            $(R.id.btn_voice_change).setOnClickListener(clickListener);
            $(R.id.btn_freeze).setOnClickListener(clickListener);
            $(R.id.btn_music).setOnClickListener(clickListener);
            $(R.id.btn_music_many).setOnClickListener(clickListener);
            $(R.id.btn_audio).setOnClickListener(clickListener);
            $(R.id.btn_sound_effects).setOnClickListener(clickListener);
            $(R.id.btn_extract_music).setOnClickListener(clickListener);
            $(R.id.btn_voice_volume).setOnClickListener(clickListener);
            $(R.id.btn_sound_changer).setOnClickListener(clickListener);
            $(R.id.btn_kadian).setOnClickListener(clickListener);

            // 文字
            $(R.id.btn_new_text).setOnClickListener(clickListener);
            $(R.id.btn_text_copy).setOnClickListener(clickListener);
            $(R.id.btn_text_style).setOnClickListener(clickListener);
            $(R.id.btn_text_edit).setOnClickListener(clickListener);
            $(R.id.btn_text_color).setOnClickListener(clickListener);
            $(R.id.btn_text_anim).setOnClickListener(clickListener);
            $(R.id.btn_text_delete).setOnClickListener(clickListener);
            $(R.id.btn_identify_subtitles).setOnClickListener(clickListener);
            $(R.id.btn_identify_lyrics).setOnClickListener(clickListener);

            //贴纸
            $(R.id.btn_sticker).setOnClickListener(clickListener);
            $(R.id.btn_sticker_edit).setOnClickListener(clickListener);
            $(R.id.btn_sticker_delete).setOnClickListener(clickListener);

            //效果
            $(R.id.btn_new_pip).setOnClickListener(clickListener);
            $(R.id.btn_effects).setOnClickListener(clickListener);
            $(R.id.btn_effect_edit).setOnClickListener(clickListener);
            $(R.id.btn_effect_delete).setOnClickListener(clickListener);

            //涂鸦
            $(R.id.btn_doodle).setOnClickListener(clickListener);

            //滤镜
            $(R.id.btn_new_filter).setOnClickListener(clickListener);
            $(R.id.btn_new_adjust).setOnClickListener(clickListener);

            //背景
            $(R.id.btn_canvas_color).setOnClickListener(clickListener);
            $(R.id.btn_canvas_style).setOnClickListener(clickListener);
            $(R.id.btn_canvas_blurry).setOnClickListener(clickListener);

            //水印
            $(R.id.btn_add_watermark).setOnClickListener(clickListener);
            $(R.id.btn_mosaic).setOnClickListener(clickListener);
            $(R.id.btn_watermark).setOnClickListener(clickListener);

            $(R.id.btn_anim_in).setOnClickListener(clickListener);
            $(R.id.btn_anim_out).setOnClickListener(clickListener);
            $(R.id.btn_anim_group).setOnClickListener(clickListener);
            $(R.id.btn_edit_crop).setOnClickListener(clickListener);
            $(R.id.btn_edit_rotate).setOnClickListener(clickListener);
            $(R.id.btn_edit_mirror_h).setOnClickListener(clickListener);
            $(R.id.btn_edit_mirror_v).setOnClickListener(clickListener);
            $(R.id.btn_text_keyframe).setOnClickListener(clickListener);
            $(R.id.btn_sticker_keyframe).setOnClickListener(clickListener);
            $(R.id.btn_sticker_split).setOnClickListener(clickListener);
            $(R.id.btn_sticker_copy).setOnClickListener(clickListener);
            $(R.id.btn_audio_volume).setOnClickListener(clickListener);
            $(R.id.btn_audio_edit).setOnClickListener(clickListener);
            $(R.id.btn_audio_replace).setOnClickListener(clickListener);
            $(R.id.btn_audio_delete).setOnClickListener(clickListener);
            $(R.id.btn_audio_split).setOnClickListener(clickListener);
            $(R.id.btn_audio_speed).setOnClickListener(clickListener);
            $(R.id.btn_audio_copy).setOnClickListener(clickListener);
            $(R.id.btn_audio_dilute).setOnClickListener(clickListener);
            $(R.id.btn_matchcut_voice).setOnClickListener(clickListener);
            $(R.id.btn_recording_txt_sub).setOnClickListener(clickListener);

            $(R.id.btn_pip_split).setOnClickListener(clickListener);
            $(R.id.btn_pip_speed).setOnClickListener(clickListener);
            $(R.id.btn_pip_keyframe).setOnClickListener(clickListener);
            $(R.id.btn_pip_volume).setOnClickListener(clickListener);
            $(R.id.btn_pip_mixed).setOnClickListener(clickListener);
            $(R.id.btn_pip_cutout).setOnClickListener(clickListener);
            $(R.id.btn_pip_delete).setOnClickListener(clickListener);
            $(R.id.btn_pip_anim).setOnClickListener(clickListener);
            $(R.id.btn_pip_level).setOnClickListener(clickListener);
            $(R.id.btn_pip_edit).setOnClickListener(clickListener);
            $(R.id.btn_pip_switch).setOnClickListener(clickListener);
            $(R.id.btn_pip_replace).setOnClickListener(clickListener);
            $(R.id.btn_pip_filter).setOnClickListener(clickListener);
            $(R.id.btn_pip_adjust).setOnClickListener(clickListener);
            $(R.id.btn_pip_alpha).setOnClickListener(clickListener);
            $(R.id.btn_pip_beauty).setOnClickListener(clickListener);
            $(R.id.btn_pip_copy).setOnClickListener(clickListener);
            $(R.id.btn_pip_upside_down).setOnClickListener(clickListener);
            $(R.id.btn_pip_freeze).setOnClickListener(clickListener);
            $(R.id.btn_edit3).setOnClickListener(clickListener);
            $(R.id.btn_copy3).setOnClickListener(clickListener);
            $(R.id.btn_delete3).setOnClickListener(clickListener);
            $(R.id.btn_filter3).setOnClickListener(clickListener);
            $(R.id.btn_adjust3).setOnClickListener(clickListener);
            $(R.id.btn_filter3_delete).setOnClickListener(clickListener);
            $(R.id.btn_alpha).setOnClickListener(clickListener);
            $(R.id.btn_pip_up).setOnClickListener(clickListener);
            $(R.id.btn_pip_down).setOnClickListener(clickListener);
            $(R.id.btn_text_picture).setOnClickListener(clickListener);
        }
    }

    /**
     * Returns a new MenuClickFactory on each call, bound to this fragment.
     */
    public View.OnClickListener getClickListener() {
        return new MenuClickFactory(this);
    }

    /**
     * Handles only the cancel buttons: the first collapses the level-two row, the second slides
     * the panel closed and then runs MenuCollapseRunnable, and the third drops back to level three
     * before telling the callback about the cancel.
     */
    @Override
    public void onClick(View v) {
        if (menuCallback == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rb_cancel_2) {
            // Passes menuId, not getLevelKey(); collapseLevelTwo acts only when that value is 2,
            // 12, 3 or 6 and has an entry in levelExpanded.
            collapseLevelTwo(getMenuId());
        } else if (id == R.id.rb_cancel_3) {
            animateMenuPanel(false, new MenuCollapseRunnable(this));
        } else if (id == R.id.rb_cancel_4) {
            // Level and panel are reset before onCancel so the callback sees menuLevel already at
            // 3.
            resetMenuToLevelThree();
            menuCallback.onCancel();
        }
    }

    @Override
    public int onBackPressed() {
        if (menuLevel == 3) {
            onClick(cancelThree);
        } else if (menuLevel == 4) {
            onClick(cancelFour);
        }
        return -1;
    }

    @Override
    public void switchScene() {
        super.switchScene();
        editor.getEditorState().getMenuType();
    }

    /**
     * Translates an external menu code into a menuId and opens it at level 2 with animation: 1
     * gives 1, 4 gives 2, 20 gives 12, 3 gives 3, 7 gives 6. Any other code leaves menuId
     * unchanged, so the current panel is reopened at level 2; for example code 20 ends with
     * effectMenuLayout visible.
     */
    public void selectMenuByCode(int index) {
        if (index == 1) {
            menuId = 1;
        } else if (index == 4) {
            menuId = 2;
        } else if (index == 20) {
            menuId = 12;
        } else if (index == 3) {
            menuId = 3;
        } else if (index == 7) {
            menuId = 6;
        }
        openMenuInternal(menuId, 2, true);
    }

    /**
     * Requires menuCallback to be set; its getMenuCode result goes through the same mapping as
     * selectMenuByCode.
     */
    public void restoreMenuLevel() {
        selectMenuByCode(menuCallback.getMenuCode());
    }

    /**
     * Folds level-three menu ids into the key of the level-two menu they belong to, so both share
     * one levelExpanded entry: 57, 60, 4, 5, 58 and 62 map to 12, 56 to 2, 54 and 55 to 3, 61 to
     * 6, anything else to itself. For example menuId 55 yields 3, the same key as menuId 3.
     */
    public int getLevelKey() {
        int result = menuId;
        if (menuId == 57 || menuId == 60 || menuId == 4 || menuId == 5 || menuId == 58 || menuId == 62) {
            result = 12;
        } else if (menuId == 56) {
            result = 2;
        } else if (menuId == 54 || menuId == 55) {
            result = 3;
        } else if (menuId == 61) {
            result = 6;
        }
        return result;
    }


    /**
     * openMenu: 展开当前操作项
     *
     * @param menuId
     */
    public void openMenu(int menuId) {
        // Always opens at level 2 with animation enabled.
        openMenuWithLevel(menuId, 2);
    }

    public void resetCallbackMenu() {
        resetCallbackState();
    }

    /**
     * Shrinks the center line to 65% of its cached full height and, without animating, puts the
     * level-two row in the expanded or collapsed pose that isCurrentLevelExpanded reports.
     */
    public void restoreMenuLayout() {
        setMenuHeightRatio(0.65F);
        toggleLevelTwo(false, isCurrentLevelExpanded());
    }


    public void openMenuWithLevel(int menuId, int level) {
        openMenuInternal(menuId, level, true);
    }

    /**
     * Reopening the same id at level 3 is a no-op, but repeat calls at levels 2 and 4 run in full.
     * The id and level are stored before the null check, so a call made before onCreateView only
     * records state that onCreateView later replays.
     */
    public void openMenuInternal(int menuId, int level, boolean ani) {
        if (this.menuId == menuId && menuLevel == level && menuLevel == 3) {
            return;
        }
        this.menuId = menuId;
        this.menuLevel = level;
        if (editMenuLayout == null) {
            return;
        }
        // The row and panel are switched first; the panel animation below then runs its callback
        // on top of that state.
        refreshMenuLayout();
        if (level == 3) {
            // Levels 3 and 4 both expand the panel but hand it different callback objects to run
            // once it is in place.
            animateMenuPanel(true, new MenuLevelCallback(this));
        } else if (level == 4) {
            animateMenuPanel(true, new MenuToggleCallback(this));
        } else {
            // When a deeper cancel button is still showing, the panel has to slide closed before
            // MenuHideCallback runs; with ani false or no cancel button visible, the reset below
            // happens at once.
            if (ani && (cancelThree.getVisibility() == View.VISIBLE || cancelFour.getVisibility() == View.VISIBLE)) {
                animateMenuPanel(false, new MenuHideCallback(this));
            } else if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            } else {
                // Clears any leftover slide offset of the menu container and the left padding that
                // animateMenuPanel gives the level-two layout when a panel opens.
                getActivity().findViewById(R.id.ll_menu).setTranslationY(0.0F);
                secondLevelLayout.setPadding(0, 0, 0, 0);
                cancelThree.setVisibility(View.GONE);
                cancelFour.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires menuCallback to be set.
     */
    private void resetCallbackState() {
        menuCallback.reset();
    }

    public void concealCancelMenu() {
        concealCancelButtons();
    }

    /**
     * After this helper, and each of the sibling helpers below, at most one of cancelThree and
     * cancelFour is visible.
     */
    private void concealCancelButtons() {
        cancelThree.setVisibility(View.GONE);
        cancelFour.setVisibility(View.GONE);
    }

    public void showCancelThreeMenu() {
        showCancelThree();
    }

    /**
     * Shows the level-three cancel and hides the level-four one, the same pair of changes
     * revealCancelThree makes.
     */
    private void showCancelThree() {
        cancelThree.setVisibility(View.VISIBLE);
        cancelFour.setVisibility(View.GONE);
    }

    public void revealCancelThreeMenu() {
        revealCancelThree();
    }

    private void revealCancelThree() {
        cancelThree.setVisibility(View.VISIBLE);
        cancelFour.setVisibility(View.GONE);
    }

    public void hideCancelMenu() {
        hideCancelButtons();
    }

    private void hideCancelButtons() {
        cancelThree.setVisibility(View.GONE);
        cancelFour.setVisibility(View.GONE);
    }


    /**
     * Prepares the main-track menu for a preview: returns at once when the activity is gone, then
     * moves the preview padding into a top or bottom margin of editMenuLayout depending on whether
     * menuId is 53, and finally posts PreviewMenuRunnable to fill in button states.
     */
    public void applyPreviewMenuLayout(boolean hasMedia, Scene scene, boolean keepLayout, boolean inEditMode, boolean disabled) {
        if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
            return;
        }
        // For menuId 53 with keepLayout true, neither branch runs and the margins stay as they
        // were.
        boolean isFrame = getMenuId() == 53;
        if (isFrame && !keepLayout) {
            ((ViewGroup.MarginLayoutParams) editMenuLayout.getLayoutParams()).bottomMargin = 0;
            ((ViewGroup.MarginLayoutParams) editMenuLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_two_menu_height_preview_padding);
            // If the menu is already at menuId 53 and level 3, openMenuInternal returns without
            // doing anything.
            openMenuWithLevel(53, 3);
        } else if (!isFrame) {
            $(R.id.btn_style).setVisibility(View.GONE);
            $(R.id.btn_keyframe).setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) editMenuLayout.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) editMenuLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_two_menu_height_preview_padding);
        }
        EditMenuItem freezeItem = (EditMenuItem) $(R.id.btn_freeze);
        // Badge checks run here with the numeric codes 37 and 40, and run again inside
        // refreshMediaMenuState.
        freezeItem.checkShowNewRed(37);

        EditMenuItem maskItem = (EditMenuItem) $(R.id.btn_mask);
        maskItem.checkShowNewRed(40);
        // The delay is 250 ms for menuId 53 and 100 ms otherwise, so the runnable sees the layout
        // after the menu change above has been applied.
        this.secondLevelLayout.postDelayed(new PreviewMenuRunnable(this, scene, hasMedia, isFrame, inEditMode, freezeItem, maskItem, disabled), isFrame ? 250L : 100L);
    }

    public void updateMediaMenuState(Scene activeScene, boolean hasMedia, boolean isSelected, boolean inEditMode,
                                     EditMenuItem freezeItem, EditMenuItem maskItem, boolean disabled) {
        refreshMediaMenuState(activeScene, hasMedia, isSelected, inEditMode, freezeItem, maskItem, disabled);
    }

    /**
     * Sets visibility and labels of the main-track buttons from the first media object of the
     * scene, so the scene must hold at least one media object. A clip counts as video when its own
     * type is video or when its tag is a VideoOb whose type equals the video type's ordinal.
     */
    private void refreshMediaMenuState(
            Scene activeScene,
            boolean hasMedia,
            boolean isSelected,
            boolean inEditMode,
            EditMenuItem freezeItem,
            EditMenuItem maskItem,
            boolean disabled
    ) {
        MediaObject mediaObject = (MediaObject) activeScene.getAllMedia().get(0);
        boolean isVideo = mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE || (mediaObject.getTag() != null && ((VideoOb) mediaObject.getTag()).getMediaType() == MediaType.MEDIA_VIDEO_TYPE.ordinal());

        // Proportion is offered only with media, nothing selected and edit mode off; filter and
        // adjust need a selection instead.
        $(R.id.btn_proportion).setVisibility(hasMedia && !isSelected && !inEditMode ? View.VISIBLE : View.GONE);
        $(R.id.btn_filter).setVisibility(hasMedia && isSelected && !inEditMode ? View.VISIBLE : View.GONE);
        $(R.id.btn_adjust).setVisibility(hasMedia && isSelected && !inEditMode ? View.VISIBLE : View.GONE);
        LinearLayout editMenu = editMenuLayout;
        int topMargin = ((ViewGroup.MarginLayoutParams) editMenu.getLayoutParams()).topMargin;
        // Keyframe follows the top margin that applyPreviewMenuLayout set, shown only when that
        // margin is non-zero.
        $(R.id.btn_keyframe).setVisibility(topMargin != 0 ? View.VISIBLE : View.GONE);
        // The VIP badge on delete is shown in edit mode unless the remote config value
        // remove_film_tail_free is exactly 1.
        boolean freeze = ConfigService.getInstance().getConfig().getInt("remove_film_tail_free") == 1;
        if (inEditMode && !freeze) {
            EditMenuItem deleteItem = (EditMenuItem) $(R.id.btn_delete);
            deleteItem.setVipVisibility(View.VISIBLE);
        } else {
            EditMenuItem deleteItem = (EditMenuItem) $(R.id.btn_delete);
            deleteItem.setVipVisibility(View.GONE);
        }

        freezeItem.checkShowNewRed(37);
        // Freeze, speed, volume, voice change and upside-down all require a video clip; anim
        // requires a still image that is not a motion image.
        freezeItem.setVisibility(isVideo && !inEditMode ? View.VISIBLE : View.GONE);
        maskItem.checkShowNewRed(40);
        $(R.id.btn_copy).setVisibility(hasMedia && !inEditMode ? View.VISIBLE : View.GONE);
        $(R.id.btn_edit).setVisibility(hasMedia && !inEditMode ? View.VISIBLE : View.GONE);
        EditMenuItem speedItem = (EditMenuItem) $(R.id.btn_speed);
        speedItem.setVisibility(hasMedia && !inEditMode && isVideo ? View.VISIBLE : View.GONE);
        speedItem.checkShowNewRed(61);
        // Style needs a selection and a local image that isStyleSupported accepts.
        $(R.id.btn_style).setVisibility(isSelected && isStyleSupported(mediaObject) ? View.VISIBLE : View.GONE);
        ((TextView) $(R.id.tv_volume)).setText(String.valueOf(mediaObject.getMixFactor()));
        $(R.id.btn_volume).setVisibility(hasMedia && !inEditMode && isVideo ? View.VISIBLE : View.GONE);
        $(R.id.btn_voice_change).setVisibility(hasMedia && !inEditMode && isVideo ? View.VISIBLE : View.GONE);
        $(R.id.btn_upside_down).setVisibility(hasMedia && !inEditMode && isVideo ? View.VISIBLE : View.GONE);
        $(R.id.btn_anim).setVisibility(hasMedia && !inEditMode && !isVideo && !mediaObject.isMotionImage() ? View.VISIBLE : View.GONE);
        $(R.id.fl_extract_matchcut).setVisibility(hasMedia && !inEditMode ? View.VISIBLE : View.GONE);
        $(R.id.btn_split).setVisibility(hasMedia && !inEditMode ? View.VISIBLE : View.GONE);
        $(R.id.btn_beauty).setVisibility(hasMedia && !inEditMode ? View.VISIBLE : View.GONE);
        $(R.id.btn_cutout).setVisibility(hasMedia && !inEditMode ? View.VISIBLE : View.GONE);

        // The main identify button and its VIP badge are hidden here every time.
        EditMenuItem identifyItem = (EditMenuItem) $(R.id.btn_main_identify_txt);
        identifyItem.setVisibility(View.GONE);
        identifyItem.setVipVisibility(View.GONE);
        identifyItem.checkShowNewRed(43);

        // Each new-feature dot needs its own flag, which defaults to true, and app_is_update,
        // which defaults to false, to both be true; the click handlers set the feature's flag to
        // false, so once tapped the dot stays hidden across refreshes.
        boolean isShowSub = ConfigMng.getInstance().getBoolean("key_matchcut_is_show_sub", true) && ConfigMng.getInstance().getBoolean("app_is_update", false);
        if (isShowSub) {
            $(R.id.iv_matchcut_new).setVisibility(View.VISIBLE);
            $(R.id.iv_matchcut_voice_new).setVisibility(View.VISIBLE);
        } else {
            $(R.id.iv_matchcut_new).setVisibility(View.GONE);
            $(R.id.iv_matchcut_voice_new).setVisibility(View.GONE);
        }

        boolean isShowSubStyle = ConfigMng.getInstance().getBoolean("key_macarcon_is_show_sub", true) && ConfigMng.getInstance().getBoolean("app_is_update", false);
        if (isShowSubStyle) {
            $(R.id.iv_macaron_style_new).setVisibility(View.VISIBLE);
            $(R.id.iv_macaron_style).setVisibility(View.VISIBLE);
        } else {
            $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
            $(R.id.iv_macaron_style).setVisibility(View.GONE);
        }

        boolean isShowSubMusic = ConfigMng.getInstance().getBoolean("key_music_is_show_sub", true) && ConfigMng.getInstance().getBoolean("app_is_update", false);
        if (isShowSubMusic) {
            $(R.id.iv_music_many).setVisibility(View.VISIBLE);
        } else {
            $(R.id.iv_music_many).setVisibility(View.GONE);
        }

        EditMenuItem doodleItem = (EditMenuItem) $(R.id.btn_doodle);
        // Doodle is the inverse pair: when its dot shows, the VIP badge is hidden, and when the
        // dot is off, the VIP badge is shown.
        boolean showDoodle = ConfigMng.getInstance().getBoolean("key_doodle_show", true) && ConfigMng.getInstance().getBoolean("app_is_update", false);
        if (showDoodle) {
            $(R.id.iv_doodle).setVisibility(View.VISIBLE);
            doodleItem.setVipVisibility(View.GONE);
        } else {
            $(R.id.iv_doodle).setVisibility(View.GONE);
            doodleItem.setVipVisibility(View.VISIBLE);
        }

        ((TextView) $(R.id.tv_alpha)).setText(String.valueOf((int) (mediaObject.getAlpha() * 100.0F)));
        if (!isVideo) {
            // The anim icon applies only to still images, matching the visibility rule for
            // btn_anim above.
            updateAnimIcon(mediaObject.isClearImageDefaultAnimation());
        }
        // Enablement is applied last and touches only enabled state, so the visibility rules above
        // are left as they are.
        updateMediaButtonsEnabled(disabled);
    }

    public void setBottomLayoutSimplified(boolean simplified) {
        simplifyBottomLayout(simplified);
    }

    /**
     * Resizes the main menu scroll and the thumbnail strip margin; it returns early when the
     * scroll is missing or the activity is finishing or destroyed. Simplified mode uses
     * bottom_menu_height plus 10 dp as height and thumbnail margin; for example with a 150 px
     * height and 30 px for 10 dp, both become 180 px.
     */
    private void simplifyBottomLayout(boolean simplified) {
        if (menuScroll == null || getSafeActivity() == null || getSafeActivity().isFinishing() || getSafeActivity().isDestroyed() || getResources() == null) {
            return;
        }

        if (simplified) {
            int padding10 = DensityUtils.dp2px(10.0F);
            int height = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height);
            int topPadding = height + padding10;
            menuScroll.getLayoutParams().height = topPadding;
            // In simplified mode the top padding is the preview padding plus the same 10 dp,
            // pushing the scroll's content down inside the taller box.
            menuScroll.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height_padding) + padding10, 0, 0);
            ((ViewGroup.MarginLayoutParams) thumbnailLayout.getLayoutParams()).bottomMargin = topPadding;
        } else {
            int gap2 = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height_padding);
            // Normal mode subtracts the padding from the height instead, for example 150 minus 24
            // gives 126 px, and removes all padding.
            int height2 = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height) - gap2;
            menuScroll.getLayoutParams().height = height2;
            menuScroll.setPadding(0, 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) thumbnailLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_two_menu_height_preview);
        }
    }

    /**
     * Applies menuLevel and menuId to the views in three steps: choose and animate the visible
     * scroll row, hide every panel and disable item-only buttons, then show the one panel for
     * menuId and re-enable its buttons. Hiding everything first means each switch case only has to
     * turn its own panel on.
     */
    public void refreshMenuLayout() {
        HorizontalScrollView targetScroll = null;

        // 1. 处理滚动条切换逻辑
        if (menuLevel == 2 || (menuLevel == 3 && menuId == 53)) {
            hideSlideMenu();
            // With changeLevel false, toggleLevelTwo returns its expand argument, so this branch
            // runs exactly when no entry exists for the level key; as a side effect, a row left
            // translated is snapped back to zero.
            if (menuLevel == 2 && !toggleLevelTwo(false, levelExpanded.get(getLevelKey()) != null)) {
                postScrollReset(true);
                // A null tag means the center line's full height has not been cached yet, so the
                // scroll reset is deferred; otherwise the height shrinks to 65% directly.
                if (centerLine.getTag() == null) {
                    // Inside this branch the tag is already known to be null, so the delay comes
                    // out as 100 ms.
                    long delay = (centerLine != null && centerLine.getTag() == null) ? 100L : 0L;
                    levelThreeScroll.postDelayed(new MenuScrollResetRunnable(this), delay);
                } else {
                    setMenuHeightRatio(0.65F);
                }
            } else if ((menuLevel == 3 && menuId == 53)
                    || levelExpanded.get(getLevelKey()) != null) {
                postScrollReset(false);
                setMenuHeightRatio(1.0F);
            }

            targetScroll = levelTwoScroll;
            threeLineView.setVisibility(View.GONE);
            // Fades the level-three row to 0 over 200 ms, and only when that ends makes the
            // level-two row visible at full alpha.
            ViewAnimUtil.alpha(levelThreeScroll, 200L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    levelTwoScroll.setAlpha(1.0F);
                    levelTwoScroll.setVisibility(View.VISIBLE);
                    levelThreeScroll.setVisibility(View.GONE);
                }
            }, 0.0F);
        } else if (menuLevel == 3) {
            // At level 3 the level-two cancel icon is hidden and the center line returns to full
            // height.
            cancelTwo.setVisibility(View.GONE);
            postScrollReset(false);
            targetScroll = levelThreeScroll;
            setMenuHeightRatio(1.0F);
            ViewAnimUtil.alpha(levelTwoScroll, 200L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // When the callback reports at least one item, the level key is recorded as
                    // expanded and the level-two row is parked one screen width to the left, so
                    // returning to level two finds it in the expanded pose.
                    if (menuCallback.getItemCount() >= 1) {
                        levelExpanded.put(getLevelKey(), Boolean.TRUE);
                        cancelTwo.animate().rotation(90.0F);
                        levelTwoScroll.setTranslationX(DensityUtils.getScreenWidth() * -1);
                    }
                    threeLineView.setVisibility(View.VISIBLE);
                    levelTwoScroll.setVisibility(View.GONE);
                    levelThreeScroll.setAlpha(1.0F);
                    levelThreeScroll.setVisibility(View.VISIBLE);
                }
            }, 0.0F);
        } else if (menuLevel == 4) {
            // Level 4 swaps the rows the same way as level 3 but records no expansion state.
            cancelTwo.setVisibility(View.GONE);
            postScrollReset(false);
            setMenuHeightRatio(1.0F);
            targetScroll = levelThreeScroll;
            ViewAnimUtil.alpha(levelTwoScroll, 200L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    threeLineView.setVisibility(View.VISIBLE);
                    levelTwoScroll.setVisibility(View.GONE);
                    levelThreeScroll.setAlpha(1.0F);
                    levelThreeScroll.setVisibility(View.VISIBLE);
                }
            }, 0.0F);
        }


        if (targetScroll != null) {
            // Posted so MenuScrollRunnable runs after the visibility changes above have been laid
            // out.
            targetScroll.post(new MenuScrollRunnable(targetScroll));
        }

        // 2. 重置所有子菜单可见性与状态
        editMenuLayout.setVisibility(View.GONE);
        audioMenuLayout.setVisibility(View.GONE);
        menuSticker3.setVisibility(View.GONE);
        $(R.id.btn_sticker_edit).setEnabled(false);
        $(R.id.btn_sticker_delete).setEnabled(false);
        menuDoodle3.setVisibility(View.GONE);
        $(R.id.btn_doodle_copy).setEnabled(false);
        $(R.id.btn_doodle_delete).setEnabled(false);
        menuEffect3.setVisibility(View.GONE);
        $(R.id.btn_effect_edit).setEnabled(false);
        $(R.id.btn_effect_delete).setEnabled(false);
        textStickerMenuLayout.setVisibility(View.GONE);
        $(R.id.btn_text_copy).setEnabled(false);
        $(R.id.btn_text_style).setEnabled(false);
        $(R.id.btn_text_edit).setEnabled(false);
        $(R.id.btn_text_color).setEnabled(false);
        $(R.id.btn_text_picture).setEnabled(false);
        $(R.id.btn_text_delete).setEnabled(false);
        $(R.id.btn_text_anim).setEnabled(false);
        filterMenuLayout.setVisibility(View.GONE);
        menuBackground.setVisibility(View.GONE);
        menuWatermark.setVisibility(View.GONE);
        effectMenuLayout.setVisibility(View.GONE);
        menuSpeed.setVisibility(View.GONE);
        menuAnim.setVisibility(View.GONE);
        menuEdit3.setVisibility(View.GONE);
        menuText3.setVisibility(View.GONE);
        menuSticker3.setVisibility(View.GONE);
        menuDoodle3.setVisibility(View.GONE);
        menuAudio3.setVisibility(View.GONE);
        menuDelCopy3.setVisibility(View.GONE);
        menuMosaic3.setVisibility(View.GONE);
        menuPip3.setVisibility(View.GONE);
        menuFilter3.setVisibility(View.GONE);

        editor.getEditorState();
        switch (this.menuId) {
            case 1:
                editMenuLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                audioMenuLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                // The sticker dot follows the callback's hasNewSticker answer each time this panel
                // opens.
                $(R.id.iv_sticker_red).setVisibility(menuCallback.hasNewSticker() ? View.VISIBLE : View.GONE);
                // The identify button is touched only when the feature gate is on, and is then
                // enabled according to canIdentify; otherwise it keeps the state layoutTextRow
                // left, which is hidden.
                if (FeatureGateUtil.isIdentifyEnabled()) {
                    EditMenuItem identifyItem = (EditMenuItem) $(R.id.btn_identify_txt);
                    identifyItem.setVipVisibility(View.GONE);
                    identifyItem.checkShowNewRed(42);
                    if (menuCallback.canIdentify()) {
                        identifyItem.setEnabled(true);
                    } else {
                        identifyItem.setEnabled(false);
                    }
                }

                EditMenuItem batchItem = (EditMenuItem) $(R.id.btn_batch_word);
                batchItem.checkShowNewRed(73);

                textStickerMenuLayout.setVisibility(View.VISIBLE);
                break;
            // Codes 12 and 5 share the effect panel.
            case 12:
            case 5:
                effectMenuLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                filterMenuLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                menuBackground.setVisibility(View.VISIBLE);
                break;
            case 9:
                menuWatermark.setVisibility(View.VISIBLE);
                break;
            case 51:
                menuSpeed.setVisibility(View.VISIBLE);
                break;
            case 52:
                menuAnim.setVisibility(View.VISIBLE);
                break;
            case 53:
                // Shows no panel directly; SlideDelayedRunnable runs 200 ms later, after the row
                // cross-fade has started.
                editMenuLayout.postDelayed(new SlideDelayedRunnable(this), 200L);
                break;
            case 70:
                menuEdit3.setVisibility(View.VISIBLE);
                break;
            case 54:
                EditMenuItem textBatchItem = (EditMenuItem) $(R.id.btn_text_batch_word);
                textBatchItem.checkShowNewRed(73);

                menuText3.setVisibility(View.VISIBLE);
                $(R.id.btn_text_copy).setEnabled(true);
                $(R.id.btn_text_style).setEnabled(true);
                $(R.id.btn_text_edit).setEnabled(true);
                $(R.id.btn_text_color).setEnabled(true);
                $(R.id.btn_text_picture).setEnabled(true);
                $(R.id.btn_text_delete).setEnabled(true);
                $(R.id.btn_text_anim).setEnabled(true);
                break;
            case 55:
                menuSticker3.setVisibility(View.VISIBLE);
                $(R.id.btn_sticker_edit).setEnabled(true);
                $(R.id.btn_sticker_delete).setEnabled(true);
                break;
            case 57:
                menuEffect3.setVisibility(View.VISIBLE);
                $(R.id.btn_effect_edit).setEnabled(true);
                $(R.id.btn_effect_delete).setEnabled(true);
                break;
            case 56:
                updateAudioVolumeText();
                menuAudio3.setVisibility(View.VISIBLE);
                // subMenuId 34 hides edit and replace, and 33 or 34 hides dilute; for example 33
                // leaves edit and replace visible but hides dilute. The recording-text button is
                // hidden for every subMenuId here.
                if (this.subMenuId != 34) {
                    $(R.id.btn_audio_edit).setVisibility(View.VISIBLE);
                } else {
                    $(R.id.btn_audio_edit).setVisibility(View.GONE);
                }
                if (this.subMenuId == 34) {
                    $(R.id.btn_audio_replace).setVisibility(View.GONE);
                } else {
                    $(R.id.btn_audio_replace).setVisibility(View.VISIBLE);
                }
                if (this.subMenuId != 34 && this.subMenuId != 33) {
                    $(R.id.btn_audio_dilute).setVisibility(View.VISIBLE);
                } else {
                    $(R.id.btn_audio_dilute).setVisibility(View.GONE);
                }
                $(R.id.btn_recording_txt_sub).setVisibility(View.GONE);
                break;
            case 58:
                menuMosaic3.setVisibility(View.VISIBLE);
                // Codes 58 and 62 share menuMosaic3 but differ in buttons: sizeMosaicButtons shows
                // add and edit at a quarter width, while layoutWatermarkButtons hides them and
                // splits the width between copy and delete. Each panel therefore has to redo its
                // own layout every time it opens.
                sizeMosaicButtons();
                break;
            case 62:
                menuMosaic3.setVisibility(View.VISIBLE);
                layoutWatermarkButtons();
                break;
            case 59:
                menuDoodle3.setVisibility(View.VISIBLE);
                // Re-spaces btn_copy3 and btn_delete3 as a two-button row, as the panel for code
                // 59 shows them without edit.
                layoutEditButtons(false);
                $(R.id.btn_doodle_copy).setEnabled(true);
                $(R.id.btn_doodle_delete).setEnabled(true);
                break;
            case 60:
                // Cutout enablement is refreshed 300 ms later, and the volume label is read from
                // the current collage.
                postPipCutoutRefresh();
                updatePipVolumeText();
                menuPip3.setVisibility(View.VISIBLE);
                break;
            case 61:
                menuFilter3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Accepts only image media whose path is non-empty, exists on disk, and whose extension from
     * FileUtil is neither ".webp" nor ".gif"; null media, videos and missing files return false.
     * The extension test is an exact string comparison.
     */
    public final boolean isStyleSupported(MediaObject mediaObject) {
        if (mediaObject == null) {
            return false;
        }
        boolean isImage = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        String mediaPath = mediaObject.getMediaPath();
        boolean isValidMedia = !TextUtils.isEmpty(mediaPath) && new File(mediaPath).exists() && !FileUtil.getExtension(mediaPath).equals(".webp") && !FileUtil.getExtension(mediaPath).equals(".gif");
        return isImage && isValidMedia;
    }

    /**
     * Splits the full screen width into three equal widths; for example 1080 px gives 360 px per
     * button, with any remainder from integer division left unused.
     */
    public final void layoutFilterRow() {
        // Calculate equal division of 3 for the three wide buttons
        int totalWidth = screenWidth + 0;
        int buttonWidth = totalWidth / 3;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_new_filter).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_new_filter).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_macaron_style).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_macaron_style).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_new_adjust).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_new_adjust).setLayoutParams(params);
    }

    /**
     * Runs once per view creation, after screenWidth and sidePadding are set; each helper writes
     * widths or margins of its own buttons.
     */
    public final void layoutAllButtons() {
        layoutMusicButtons();
        layoutTextRow();
        sizeStickerSubButtons();
        layoutEffectRow();
        layoutWatermarkRow();
        sizeDoodleButtons();
        layoutFilterRow();
        layoutBackgroundRow();
        layoutSpeedButtons();
        layoutAnimButtons();
        sizeEditButtons();
        sizeEffectButtons();
        sizeAudioButtons();
        layoutEditButtons(true);
        sizeFilterButtons();
    }

    /**
     * Updates the extract-music badge first, then gives each of the four music buttons a quarter
     * of the screen width, for example 270 px on a 1080 px screen.
     */
    public final void layoutMusicButtons() {
        refreshExtractMusicRed();
        int totalWidth = screenWidth + 0;
        int buttonWidth = totalWidth / 4;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_music_many).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_music_many).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_audio).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_audio).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_sound_effects).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_sound_effects).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_extract_music).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_extract_music).setLayoutParams(params);
    }

    /**
     * Gives text, sticker, batch and doodle a quarter of the screen each and hides the identify
     * and recording-text buttons.
     */
    public final void layoutTextRow() {
        $(R.id.rl_back).measure(0, 0);
        int totalWidth = screenWidth - 0;
        int buttonWidth = totalWidth / 4;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.rb_text).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.rb_text).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.rb_sticker).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.rb_sticker).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_batch_word).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_batch_word).setLayoutParams(params);

        $(R.id.btn_identify_txt).setVisibility(View.GONE);
        $(R.id.btn_recording_txt).setVisibility(View.GONE);

        params = (LinearLayout.LayoutParams) $(R.id.btn_doodle).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_doodle).setLayoutParams(params);
    }

    /**
     * Spaces two buttons evenly: gap = (screen − 2 × button width) / 3, floored at zero, with the
     * first margin at least sidePadding. For example 1080 px and 200 px buttons give gap 226 and
     * first margin max(226, 120) = 226. The second button is assumed to be as wide as the first.
     */
    public final void layoutSpeedButtons() {
        // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the button's natural
        // width.
        $(R.id.btn_speed_conventional).measure(0, 0);
        int buttonMeasuredWidth = $(R.id.btn_speed_conventional).getMeasuredWidth();
        int gap = Math.max(0, (screenWidth - buttonMeasuredWidth * 2) / 3);

        int leftMargin = Math.max(gap, sidePadding);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_speed_conventional).getLayoutParams();
        params.setMargins(leftMargin, 0, 0, 0);
        $(R.id.btn_speed_conventional).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_speed_curve).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_speed_curve).setLayoutParams(params);
    }

    /**
     * Same spacing for three buttons in four gaps: for example 1080 px and 240 px buttons give
     * (1080 − 720) / 4 = 90, and the first margin becomes max(90, 120) = 120 at density 3.
     */
    public final void layoutAnimButtons() {
        $(R.id.btn_anim_in).measure(0, 0);
        int buttonMeasuredWidth = $(R.id.btn_anim_in).getMeasuredWidth();
        int gap = Math.max(0, (screenWidth - buttonMeasuredWidth * 3) / 4);

        int leftMargin = Math.max(gap, sidePadding);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_anim_in).getLayoutParams();
        params.setMargins(leftMargin, 0, 0, 0);
        $(R.id.btn_anim_in).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_anim_out).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_anim_out).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_anim_group).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_anim_group).setLayoutParams(params);
    }

    // Spreads the edit/copy/delete buttons evenly; without edit only copy and delete are placed
    public final void layoutEditButtons(boolean withEdit) {
        // For example, with withEdit false, a 1080 px screen and 200 px buttons give (1080 − 400)
        // / 3 = 226 px before copy and before delete.
        int count = withEdit ? 3 : 2;
        $(R.id.btn_edit3).measure(0, 0);
        int buttonMeasuredWidth = $(R.id.btn_edit3).getMeasuredWidth();
        int gap = Math.max(0, (screenWidth - buttonMeasuredWidth * count) / (count + 1));
        int leftMargin = Math.max(gap, sidePadding);
        LinearLayout.LayoutParams params;

        if (withEdit) {
            params = (LinearLayout.LayoutParams) $(R.id.btn_edit3).getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            $(R.id.btn_edit3).setLayoutParams(params);

            params = (LinearLayout.LayoutParams) $(R.id.btn_copy3).getLayoutParams();
            params.setMargins(gap, 0, 0, 0);
            $(R.id.btn_copy3).setLayoutParams(params);
        } else {
            params = (LinearLayout.LayoutParams) $(R.id.btn_copy3).getLayoutParams();
            params.setMargins(leftMargin, 0, 0, 0);
            $(R.id.btn_copy3).setLayoutParams(params);
        }

        params = (LinearLayout.LayoutParams) $(R.id.btn_delete3).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_delete3).setLayoutParams(params);
    }

    /**
     * Six equal slots across the screen, for example 180 px each on 1080 px.
     */
    public final void layoutEffectRow() {
        int totalWidth = screenWidth + 0;
        int buttonWidth = totalWidth / 6;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.rb_effect).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.rb_effect).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_transition).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_transition).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_chroma).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_chroma).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_new_pip).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_new_pip).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_osd).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_osd).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.fl_new_watermark).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.fl_new_watermark).setLayoutParams(params);
    }

    /**
     * Subtracts bottom_menu_width, the same width animateMenuPanel uses as left padding for
     * secondLevelLayout when a deeper panel opens, so these buttons fill the rest of the row; for
     * example (1080 − 150) / 4 = 232.
     */
    public final void sizeEditButtons() {
        int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int buttonWidth = (screenWidth - menuWidth) / 4;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_edit_rotate).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_edit_rotate).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_edit_mirror_h).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_edit_mirror_h).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_edit_mirror_v).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_edit_mirror_v).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_edit_crop).getLayoutParams();
        params.width = buttonWidth;
        $(R.id.btn_edit_crop).setLayoutParams(params);
    }

    /**
     * Sizes five of the audio buttons at a fifth of the width left after bottom_menu_width, for
     * example (1080 − 150) / 5 = 186; split, speed and dilute keep their layout widths.
     */
    public final void sizeAudioButtons() {
        int buttonWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth;
        int widthPerButton = (totalWidth - buttonWidth) / 5;

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_audio_volume).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_audio_volume).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_audio_edit).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_audio_edit).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_audio_replace).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_audio_replace).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_audio_delete).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_audio_delete).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_audio_copy).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_audio_copy).setLayoutParams(params);
    }

    /**
     * Three buttons get half the remaining width each; updateFilterAdjustButtons shows only one of
     * filter3 and adjust3 at a time, so two of them share the row.
     */
    public final void sizeFilterButtons() {

        int buttonWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth;
        int widthPerButton = (totalWidth - buttonWidth) / 2;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_filter3_delete).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_filter3_delete).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_filter3).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_filter3).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_adjust3).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_adjust3).setLayoutParams(params);
    }

    /**
     * Three effect buttons share the width left after bottom_menu_width, for example (1080 − 150)
     * / 3 = 310.
     */
    public final void sizeEffectButtons() {
        int buttonWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth;
        int widthPerButton = (totalWidth - buttonWidth) / 3;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_effects).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_effects).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_effect_edit).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_effect_edit).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_effect_delete).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_effect_delete).setLayoutParams(params);
    }

    /**
     * The two doodle buttons share the width left after bottom_menu_width.
     */
    public final void sizeDoodleButtons() {
        int buttonWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth;
        int widthPerButton = (totalWidth - buttonWidth) / 2;

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_doodle_copy).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_doodle_copy).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_doodle_delete).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_doodle_delete).setLayoutParams(params);
    }

    /**
     * Same three-button, four-gap spacing as layoutAnimButtons, measured from the canvas color
     * button.
     */
    public final void layoutBackgroundRow() {
        $(R.id.btn_canvas_color).measure(0, 0);
        int buttonMeasuredWidth = $(R.id.btn_canvas_color).getMeasuredWidth();
        int gap = Math.max(0, (screenWidth - buttonMeasuredWidth * 3) / 4);

        int leftMargin = Math.max(gap, sidePadding);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_canvas_color).getLayoutParams();
        params.setMargins(leftMargin, 0, 0, 0);
        $(R.id.btn_canvas_color).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_canvas_style).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_canvas_style).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_canvas_blurry).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_canvas_blurry).setLayoutParams(params);
    }

    /**
     * Same formula as layoutBackgroundRow, written out step by step; all three buttons are assumed
     * to be as wide as the first.
     */
    public final void layoutWatermarkRow() {
        $(R.id.btn_add_watermark).measure(0, 0);
        int buttonMeasuredWidth = $(R.id.btn_add_watermark).getMeasuredWidth();
        int totalWidth = screenWidth;
        int totalButtonsWidth = buttonMeasuredWidth * 3;
        int availableSpace = totalWidth - totalButtonsWidth;
        int gap = Math.max(0, availableSpace / 4);

        int leftMargin = Math.max(gap, sidePadding);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_add_watermark).getLayoutParams();
        params.setMargins(leftMargin, 0, 0, 0);
        $(R.id.btn_add_watermark).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_mosaic).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_mosaic).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_watermark).getLayoutParams();
        params.setMargins(gap, 0, 0, 0);
        $(R.id.btn_watermark).setLayoutParams(params);
    }

    /**
     * Shows add and mosaic edit and hides watermark edit, then gives the four visible buttons a
     * quarter of the width left after bottom_menu_width.
     */
    public final void sizeMosaicButtons() {
        int buttonWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth;
        int widthPerButton = (totalWidth - buttonWidth) / 4;

        View editBtn = $(R.id.btn_mosaic_edit);
        editBtn.setVisibility(View.VISIBLE);
        $(R.id.fl_mosaic_add).setVisibility(View.VISIBLE);
        $(R.id.btn_watermark_edit).setVisibility(View.GONE);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.fl_mosaic_add).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.fl_mosaic_add).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) editBtn.getLayoutParams();
        params.width = widthPerButton;
        editBtn.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_mosaic_copy).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_mosaic_copy).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_mosaic_delete).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_mosaic_delete).setLayoutParams(params);
    }

    /**
     * Hides add and both edit buttons, so only copy and delete remain and each gets half the width
     * left after bottom_menu_width.
     */
    public final void layoutWatermarkButtons() {
        int buttonWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth;
        int widthPerButton = (totalWidth - buttonWidth) / 2;

        $(R.id.fl_mosaic_add).setVisibility(View.GONE);
        $(R.id.btn_mosaic_edit).setVisibility(View.GONE);
        $(R.id.btn_watermark_edit).setVisibility(View.GONE);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_mosaic_copy).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_mosaic_copy).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_mosaic_delete).getLayoutParams();
        params.width = widthPerButton;
        $(R.id.btn_mosaic_delete).setLayoutParams(params);
    }

    /**
     * Four sticker buttons at a quarter of the width left after bottom_menu_width.
     */
    public final void sizeStickerSubButtons() {
        int btnWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        int totalWidth = screenWidth - btnWidth;
        int itemWidth = totalWidth / 4;
        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) $(R.id.btn_sticker).getLayoutParams();
        params.width = itemWidth;
        $(R.id.btn_sticker).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_sticker_keyframe).getLayoutParams();
        params.width = itemWidth;
        $(R.id.btn_sticker_keyframe).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_sticker_edit).getLayoutParams();
        params.width = itemWidth;
        $(R.id.btn_sticker_edit).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) $(R.id.btn_sticker_delete).getLayoutParams();
        params.width = itemWidth;
        $(R.id.btn_sticker_delete).setLayoutParams(params);
    }

    @Override
    public boolean onGetPosition(int position, boolean play) {
        if (editor == null) {
            return true;
        }
        int type = editor.getEditorState().getMenuType();
        if (type == 5 || type == 20) {
            CollageInfo bean = menuCallback.getSelectedCollage();
            if (bean != null) {
                $(R.id.btn_pip_up).setEnabled(CollagePositionUtil.canMove(position, editor.getEditorState().getCollageList(), bean, true));
                $(R.id.btn_pip_down).setEnabled(CollagePositionUtil.canMove(position, editor.getEditorState().getCollageList(), bean, false));
                if (bean != null) {
                    if (bean.getStart() < position && bean.getEnd() > position) {
                        $(R.id.btn_pip_level).setEnabled(true);
                    } else {
                        $(R.id.btn_pip_level).setEnabled(false);
                    }
                }
            }
            ((EditMenuItem) $(R.id.btn_pip_mask)).checkShowNewRed(41);
        }
        return true;
    }

    /**
     * Shows the current collage's mix factor; nothing changes when there is no collage or it has
     * no media object.
     */
    public void updatePipVolumeText() {
        CollageInfo collageBean = editor.getCurrentCollage();
        if (collageBean != null && collageBean.getMediaObject() != null) {
            ((TextView) $(R.id.tv_pip_volume)).setText(String.valueOf(collageBean.getMediaObject().getMixFactor()));
        }
    }

    public void updatePipAnimIcon(boolean z) {
        setAnimIcon((EditMenuItem) $(R.id.btn_pip_anim), z);
    }

    /**
     * Switches the picture-in-picture row between image and video: images hide speed, volume,
     * voice change and reverse and show anim, and videos do the opposite and refresh the volume
     * label. The alpha label is set in both cases as a truncated percent.
     */
    public void updatePipMenu(CollageInfo info) {
        if (info == null) {
            return;
        }
        MediaObject mediaObject = info.getMediaObject();
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            $(R.id.btn_pip_speed).setVisibility(View.GONE);
            $(R.id.btn_pip_volume).setVisibility(View.GONE);
            // btn_voice_change is the same view id the main-track menu uses, so this also changes
            // its visibility there.
            $(R.id.btn_voice_change).setVisibility(View.GONE);
            $(R.id.btn_pip_reverse).setVisibility(View.GONE);
            $(R.id.btn_pip_anim).setVisibility(View.VISIBLE);
            updatePipAnimIcon(mediaObject.isClearImageDefaultAnimation());
        } else {
            ((TextView) $(R.id.tv_pip_volume)).setText(String.valueOf(mediaObject.getMixFactor()));
            $(R.id.btn_pip_speed).setVisibility(View.VISIBLE);
            $(R.id.btn_pip_volume).setVisibility(View.VISIBLE);
            $(R.id.btn_voice_change).setVisibility(View.VISIBLE);
            $(R.id.btn_pip_reverse).setVisibility(View.VISIBLE);
            $(R.id.btn_pip_anim).setVisibility(View.GONE);
        }
        setPipAlphaText((int) (mediaObject.getAlpha() * 100.0F));
    }

    public void updatePipCutoutButton() {
        refreshPipCutoutEnabled();
    }

    /**
     * Keeps the cutout button enabled only while the playhead lies within the current collage,
     * both ends included: with start 1000 and end 3000, positions 1000 and 3000 stay enabled while
     * 3001 disables it. setEnabled is called only when the wanted state differs from the current
     * one.
     */
    private void refreshPipCutoutEnabled() {
        CollageInfo col = editor.getCurrentCollage();
        if (col == null || pipCutoutButton == null) {
            return;
        }
        boolean timelineOutOfRange = editor.getCurrentPosition(isRunning) - col.getStart() < 0 || col.getEnd() - editor.getCurrentPosition(isRunning) < 0;
        if (timelineOutOfRange != !pipCutoutButton.isEnabled()) {
            pipCutoutButton.setEnabled(!timelineOutOfRange);
        }
    }

    /**
     * Deferred 300 ms so the check uses the playhead and collage after the menu change has
     * settled.
     */
    public void postPipCutoutRefresh() {
        View view = pipCutoutButton;
        if (view != null) {
            view.postDelayed(new PipCutoutRunnable(this), 300L);
        }
    }

    public void updateAnimIcon(boolean z) {
        setAnimIcon((EditMenuItem) $(R.id.btn_anim), z);
    }

    /**
     * Picks the close-style drawable when outAnim is true and the plain one otherwise, both tinted
     * with the same selector; it does nothing while the fragment is hidden or the activity is
     * gone.
     */
    public void setAnimIcon(EditMenuItem btn, boolean outAnim) {
        if (getActivity() == null || getActivity().isDestroyed() || this.isHidden() || getResources() == null) {
            return;
        }
        btn.setIcon(outAnim
                ? DrawableTintUtil.getTintDrawable(getContext(), R.drawable.edit_menu_ani_type_close, R.color.color_menu_tint_selector)
                : DrawableTintUtil.getTintDrawable(getContext(), R.drawable.edit_menu_ani_type, R.color.color_menu_tint_selector));
    }

    public EditMenuItem getKeyframeItem() {
        return (EditMenuItem) findViewById(R.id.btn_keyframe);
    }

    public EditMenuItem getPipKeyframeItem() {
        return (EditMenuItem) findViewById(R.id.btn_pip_keyframe);
    }

    public EditMenuItem getStickerKeyframeItem() {
        return (EditMenuItem) findViewById(R.id.btn_sticker_keyframe);
    }

    public EditMenuItem getTextKeyframeItem() {
        return (EditMenuItem) findViewById(R.id.btn_text_keyframe);
    }

    /**
     * onLevelMenu
     *
     * @param v
     */
    public void onLevelMenuClicked(View v) {
        handleLevelMenu(v);
    }

    /**
     * Casts to EditActivity, so this path requires the host to be that concrete activity and not
     * just any EditActivityCallback.
     */
    private void handleLevelMenu(View view) {
        ((EditActivity) getActivity()).onLevelMenu(view);
    }

    public void applyCompactMenuHeight() {
        // Sets the center line to 65% of its cached full height, the same ratio restoreMenuLayout
        // uses.
        setMenuHeightAsMax();
    }

    /**
     * Passing true disables every main-track action and label listed; visibility is left
     * unchanged.
     */
    public void updateMediaButtonsEnabled(boolean z) {
        $(R.id.btn_filter).setEnabled(!z);
        $(R.id.btn_adjust).setEnabled(!z);
        $(R.id.btn_keyframe).setEnabled(!z);
        $(R.id.btn_delete).setEnabled(!z);
        $(R.id.btn_freeze).setEnabled(!z);
        $(R.id.btn_mask).setEnabled(!z);
        $(R.id.btn_copy).setEnabled(!z);
        $(R.id.btn_edit).setEnabled(!z);
        $(R.id.btn_speed).setEnabled(!z);
        $(R.id.tv_volume_bottom).setEnabled(!z);
        $(R.id.tv_volume).setEnabled(!z);
        $(R.id.btn_volume).setEnabled(!z);
        $(R.id.tv_alpha).setEnabled(!z);
        $(R.id.btn_alpha).setEnabled(!z);
        $(R.id.tv_alpha_bottom).setEnabled(!z);
        $(R.id.btn_voice_change).setEnabled(!z);
        $(R.id.btn_upside_down).setEnabled(!z);
        $(R.id.btn_anim).setEnabled(!z);
        $(R.id.fl_extract_matchcut).setEnabled(!z);
        $(R.id.btn_split).setEnabled(!z);
        $(R.id.btn_beauty).setEnabled(!z);
        $(R.id.btn_cutout).setEnabled(!z);
        $(R.id.btn_style).setEnabled(!z);
    }

    //音量键更新
    public void updateVolumeText(Scene activeScene) {
        ((TextView) $(R.id.tv_volume)).setText(String.valueOf(((MediaObject) activeScene.getAllMedia().get(0)).getMixFactor()));
    }

    //透明度键更新
    public void setAlphaText(int alpha) {
        ((TextView) $(R.id.tv_alpha)).setText(String.valueOf(alpha));
    }

    public void setPipAlphaText(int alpha) {
        ((TextView) $(R.id.tv_pip_alpha)).setText(String.valueOf(alpha));
    }

    /**
     * Leaves the label unchanged when no sound is current.
     */
    public void updateAudioVolumeText() {
        SoundInfo currentVoice = editor.getCurrentSound();
        if (currentVoice != null) {
            ((TextView) $(R.id.tv_audio_volume)).setText(String.valueOf(currentVoice.getMixFactor()));
        }
    }

    /**
     * Exactly one of filter and adjust is visible afterwards: true shows filter, false shows
     * adjust.
     */
    public void updateFilterAdjustButtons(boolean z) {
        $(R.id.btn_filter3).setVisibility(z ? View.VISIBLE : View.GONE);
        $(R.id.btn_adjust3).setVisibility(z ? View.GONE : View.VISIBLE);
    }

    public void refreshExtractMusicRed() {
        ((EditMenuItem) $(R.id.btn_extract_music)).checkShowNewRed(4);
    }

    public void disableIdentifyButtons() {
        $(R.id.btn_identify_subtitles).setEnabled(false);
        $(R.id.btn_identify_lyrics).setEnabled(false);
    }

    public void showStickerRed() {
        $(R.id.iv_sticker_red).setVisibility(View.VISIBLE);
    }

    public boolean hasItems() {
        // Requires menuCallback to be set.
        return menuCallback.getItemCount() >= 1;
    }

    /**
     * Animates a level-two row off screen to the left, but only while no level-three or level-four
     * panel is visible, and only for keys 2, 12, 3 and 6 that are not yet recorded. It grows the
     * center line to full height, fades in the cancel icon and turns it to 90 degrees, records the
     * key, then slides the row by one screen width over 450 ms while fading it out.
     */
    public void showLevelTwoMenu(Integer lKey) {
        if (isMenuVisibleAndLevel()) {
            return;
        }
        if (levelExpanded.get(lKey) == null && (lKey == 2 || lKey == 12 || lKey == 3 || lKey == 6)) {
            postScrollReset(false);
            setMenuHeightRatio(1.0F);
            cancelTwo.setVisibility(View.VISIBLE);
            ViewAnimUtil.alpha(cancelTwo, 200L, null, 1.0F);
            cancelTwo.animate().setDuration(300L).rotation(90.0F);
            levelExpanded.put(lKey, Boolean.TRUE);
            DecelerateInterpolator decelerateInterpolator = null;
            // Below API 22 the interpolator stays null, leaving the choice to ViewAnimUtil.
            if (Build.VERSION.SDK_INT >= 22) {
                decelerateInterpolator = new DecelerateInterpolator();
            }
            ViewAnimUtil.translateX(levelTwoScroll, 450L, null, decelerateInterpolator, DensityUtils.getScreenWidth() * -1);
            ViewAnimUtil.alpha(levelTwoScroll, 300L, null, 0.0F);
        }
    }

    /**
     * Reverses showLevelTwoMenu for an expanded key of 2, 12, 3 or 6: shrinks the center line to
     * 65%, removes the key, turns the icon back to 45 degrees, and slides the row back to zero
     * while fading it in.
     */
    public void collapseLevelTwo(Integer lKey) {
        if (isMenuVisibleAndLevel()) {
            return;
        }
        if (levelExpanded.get(lKey) != null && (lKey == 2 || lKey == 12 || lKey == 3 || lKey == 6)) {
            postScrollReset(true);
            setMenuHeightRatio(0.65F);
            levelExpanded.remove(lKey);
            cancelTwo.animate().setDuration(300L).rotation(45.0F);
            ViewAnimUtil.alpha(cancelTwo, 200L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The key is checked again when the fade ends, so if the row was expanded
                    // again during the 200 ms fade, the cancel icon stays visible.
                    if (levelExpanded.get(lKey) == null) {
                        cancelTwo.setVisibility(View.GONE);
                    }
                }
            }, 0.0F);
            DecelerateInterpolator interpolator = null;
            if (Build.VERSION.SDK_INT >= 22) {
                interpolator = new DecelerateInterpolator();
            }
            HorizontalScrollView scrollView = levelTwoScroll;
            ViewAnimUtil.translateX(scrollView, 300L, null, interpolator, 0.0F);
            ViewAnimUtil.alpha(levelTwoScroll, 250L, null, 1.0F);
        }
    }

    /**
     * With changeLevel true it delegates to the animated show or collapse, keyed by menuId, and
     * returns true. With changeLevel false it snaps without animation, keyed by getLevelKey(), and
     * returns expand. For example toggleLevelTwo(false, false) with the row at −1080 removes the
     * key, hides the icon, resets the row and returns false.
     */
    public boolean toggleLevelTwo(boolean changeLevel, boolean expand) {
        if (expand) {
            if (changeLevel) {
                showLevelTwoMenu(getMenuId());
                return true;
            } else if (cancelTwo.getVisibility() != View.VISIBLE) {
                levelExpanded.put(getLevelKey(), Boolean.TRUE);
                levelTwoScroll.setTranslationX(DensityUtils.getScreenWidth() * -1);
                cancelTwo.setAlpha(1.0F);
                cancelTwo.animate().rotation(90.0F);
                cancelTwo.setVisibility(View.VISIBLE);
            }
        } else if (changeLevel) {
            collapseLevelTwo(getMenuId());
            return true;
        } else if (levelTwoScroll.getTranslationX() != 0.0F) {
            levelExpanded.remove(getLevelKey());
            cancelTwo.setVisibility(View.GONE);
            cancelTwo.animate().rotation(45.0F);
            levelTwoScroll.setTranslationX(0.0F);
        }
        return expand;
    }

    private void setMenuHeightAsMax() {
        // Uses the same 65% ratio as restoreMenuLayout and applyCompactMenuHeight.
        setMenuHeightRatio(0.65F);
    }

    public void revealCancelFourMenu() {
        revealCancelFour();
    }

    /**
     * Shows the level-four cancel and hides the level-three one, the same pair of changes
     * showCancelFour makes.
     */
    private void revealCancelFour() {
        cancelThree.setVisibility(View.GONE);
        cancelFour.setVisibility(View.VISIBLE);
    }

    public void showCancelFourMenu() {
        showCancelFour();
    }

    private void showCancelFour() {
        cancelThree.setVisibility(View.GONE);
        cancelFour.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the center line to a fraction of its full height. The full height is the first
     * non-zero height seen, cached in the view's tag, so later ratios stay relative to it rather
     * than to the current, already scaled height. For example a first height of 600 px caches 600,
     * and 0.65 then targets 390.
     */
    public final void setMenuHeightRatio(final float percent) {
        if (centerLine == null) {
            return;
        }
        int maxHeight = centerLine.getHeight();
        // A zero height means no layout has happened yet; the call is retried once from the next
        // global layout pass.
        if (maxHeight == 0) {
            // Wait for the first layout before measuring
            centerLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Below API 16 only the older removeGlobalOnLayoutListener name exists; either
                    // way the listener removes itself before retrying, so it fires once.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        centerLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        centerLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    setMenuHeightRatio(percent);
                }
            });
            return;
        }
        if (centerLine.getTag() != null) {
            maxHeight = (Integer) centerLine.getTag();
        } else {
            centerLine.setTag(maxHeight);
        }
        float targetHeight = maxHeight * percent;
        // Nothing is animated when the current height already equals the target.
        if (targetHeight == centerLine.getHeight()) {
            return;
        }
        int startHeight = centerLine.getHeight();
        // When shrinking to anything below full height, the animation starts 18 dp below the
        // current height; for example 600 px at density 3 starts at 546 and runs to 390 over 260
        // ms.
        if (percent != 1.0F && startHeight > targetHeight) {
            startHeight -= DensityUtils.dp2px(18.0F);
        }
        AnimUtils.animateHeight(centerLine, true, 260, null, startHeight, targetHeight);
    }

    private void showEditLayout() {
        editMenuLayout.setVisibility(View.VISIBLE);
    }

    public void showEditMenu() {
        showEditLayout();
    }

    /**
     * Queues MenuDelayedRunnable 250 ms later with the given flag; it does nothing when the main
     * menu scroll was not found.
     */
    public final void postScrollReset(boolean reset) {
        HorizontalScrollView scroll = this.menuScroll;
        if (scroll == null) {
            return;
        }
        scroll.postDelayed(new MenuDelayedRunnable(this, reset), 250L);
    }

    /**
     * Scrolls to the start edge for the layout direction: x 0 for left-to-right, the view's right
     * coordinate for right-to-left, which HorizontalScrollView clamps to its scroll range.
     */
    public static void scrollToDirectionEdge(HorizontalScrollView scrollView) {
        if (LayoutDirectionUtil.isRtl(scrollView)) {
            scrollView.scrollTo(scrollView.getRight(), 0);
        } else {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Drops back to level 3 with only the level-three cancel showing; menuIds 51, 52, 53 and 70
     * are replaced by 60, so the panel shown is menuPip3. refreshMenuLayout runs with no panel
     * slide animation.
     */
    public final void resetMenuToLevelThree() {
        menuLevel = 3;
        cancelThree.setVisibility(View.VISIBLE);
        cancelFour.setVisibility(View.GONE);
        if (menuId == 51 || menuId == 52 || menuId == 53 || menuId == 70) {
            menuId = 60;
        }
        refreshMenuLayout();
    }

    /**
     * Like openMenuInternal, but it also records subMenuId, has no early return for a repeated
     * level-three open, uses different callback objects, and on the direct path leaves the
     * container's translation and the activity check out.
     */
    public void selectMenuInternal(int id, int level, int subId) {

        this.menuId = id;
        this.menuLevel = level;
        subMenuId = subId;

        if (editMenuLayout == null) {
            return;
        }
        refreshMenuLayout();
        if (level == 3) {
            animateMenuPanel(true, new MenuExpandCallback(this));
        } else if (level == 4) {
            animateMenuPanel(true, new MenuShowCallback(this));
        } else if (cancelThree.getVisibility() == View.VISIBLE || cancelFour.getVisibility() == View.VISIBLE) {
            animateMenuPanel(false, new MenuCloseCallback(this));
        } else {
            secondLevelLayout.setPadding(0, 0, 0, 0);
            cancelThree.setVisibility(View.GONE);
            cancelFour.setVisibility(View.GONE);
        }
    }

    /**
     * handleAnimMainMenuClick
     *
     * @param id
     */
    public final void handleAnimMainMenuClick(int id) {
        // Each handler in this group compares the id with its own buttons and ignores any other
        // id, since dispatchMenuClick offers the same id to all of them.
        if (id == R.id.btn_anim_in) {
            menuCallback.onAnimIn();
        } else if (id == R.id.btn_anim_out) {
            menuCallback.onAnimOut();
        } else if (id == R.id.btn_anim_group) {
            menuCallback.onAnimGroup();
        }
    }

    /**
     * handleRotateMenuClick
     *
     * @param id
     */
    public final void handleRotateMenuClick(int id) {
        if (id == R.id.btn_edit_rotate) {
            menuCallback.onRotate();
        } else if (id == R.id.btn_edit_mirror_h) {
            menuCallback.onMirrorHorizontal();
        } else if (id == R.id.btn_edit_mirror_v) {
            menuCallback.onMirrorVertical();
        } else if (id == R.id.btn_edit_crop) {
            menuCallback.onCrop();
        }
    }

    public final void handleTextSubMenuClick(int id) {
        // Forwards each text item action to the callback; anim passes true.
        if (id == R.id.btn_new_text) {
            // text
            menuCallback.onNewText();
        } else if (id == R.id.btn_text_copy) {
            // copy
            menuCallback.onCopy();
        } else if (id == R.id.btn_text_keyframe) {
            //keyframe
            menuCallback.onKeyframe();
        } else if (id == R.id.btn_text_batch_word) {
            //Batch
            ((EditMenuItem) $(R.id.btn_text_batch_word)).setRedVisibility(View.GONE, 73);
            menuCallback.onBatchWord();
        } else if (id == R.id.btn_text_picture) {
            //picture
            menuCallback.onTextPicture();
        } else if (id == R.id.btn_text_style) {
            // style
            menuCallback.onTextStyle();
        } else if (id == R.id.btn_text_edit) {
            // edit
            menuCallback.onTextEdit();
        } else if (id == R.id.btn_text_color) {
            // color
            menuCallback.onTextColor();
        } else if (id == R.id.btn_text_font) {
            // font
            menuCallback.onTextFont();
        } else if (id == R.id.btn_text_align) {
            // align
            menuCallback.onTextAlign();
        } else if (id == R.id.btn_text_delete) {
            // delete
            menuCallback.onDelete();
        } else if (id == R.id.btn_text_anim) {
            // anim
            menuCallback.onTextAnim(true);
        } else if (id == R.id.btn_identify_subtitles) {
            // 识别字幕
            menuCallback.onIdentifySubtitles();
        } else if (id == R.id.btn_identify_lyrics) {
            // 识别歌词
            menuCallback.onIdentifyLyrics();
        } else if (id == R.id.btn_text_keyframe) {
            menuCallback.onKeyframe();
        }
    }

    public final void handleEffectMenuClick(int id) {
        if (id == R.id.btn_effects) {
            // effects
            menuCallback.onEffect();
        } else if (id == R.id.btn_effect_delete) {
            // delete
            menuCallback.onDelete();
        } else if (id == R.id.btn_effect_edit) {
            // edit
            menuCallback.onEdit();
        }
    }

    public final void handleWatermarkMenuClick(int id) {
        if (id == R.id.btn_add_watermark) {
            menuCallback.onAddWatermark();
        } else if (id == R.id.btn_mosaic) {
            menuCallback.onMosaic();
        } else if (id == R.id.btn_watermark) {
            menuCallback.onWatermark();
        }
    }

    /**
     * Handles the main-track buttons. Speed, volume, alpha and upside-down return without acting
     * when the callback reports the clip is not editable, and return only from this handler.
     * btn_edit opens crop and btn_anim opens the in-animation.
     */
    public final void handleEditMenuClick(int id) {
        if (id == R.id.btn_split) {
            menuCallback.onSplit(); // split
        } else if (id == R.id.btn_proportion) {
            menuCallback.onProportion(); // proportion
        } else if (id == R.id.btn_background) {
            menuCallback.onBackground(); // background
        } else if (id == R.id.btn_cutout) {
            menuCallback.onCutout(); // cutout
        } else if (id == R.id.btn_style) {
            // Both style dots come from the key_macarcon_is_show_sub flag, so tapping clears both
            // and stores false, which keeps them hidden on the next refreshMediaMenuState.
            if ($(R.id.iv_macaron_style_new).getVisibility() == View.VISIBLE
                    || $(R.id.iv_macaron_style).getVisibility() == View.VISIBLE) {
                $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
                $(R.id.iv_macaron_style).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_macarcon_is_show_sub", false);
                ConfigMng.getInstance().apply();
            }
            menuCallback.onStyle(); // style
        } else if (id == R.id.btn_matchcut) {
            // key_matchcut_is_show_sub also drives the voice matchcut dot, so clearing it here
            // hides that dot too from the next refresh.
            if ($(R.id.iv_matchcut_new).getVisibility() == View.VISIBLE) {
                $(R.id.iv_matchcut_new).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_matchcut_is_show_sub", false);
                ConfigMng.getInstance().apply();
            }
            menuCallback.onMatchcut();
        } else if (id == R.id.btn_transition) {
            menuCallback.onTransition(); // transition
        } else if (id == R.id.btn_chroma) {
            menuCallback.onChroma();
        } else if (id == R.id.btn_speed) {
            //变速
            if (!menuCallback.isEditable()) {
                return;
            }
            ((EditMenuItem) $(R.id.btn_speed)).setRedVisibility(View.GONE, 61);
            menuCallback.onSpeed();
        } else if (id == R.id.btn_time) {
            menuCallback.onTime(); // time
        } else if (id == R.id.btn_volume) {
            if (!menuCallback.isEditable()) {
                return;
            }
            menuCallback.onVolume(); // volume
        } else if (id == R.id.btn_anim) {
            menuCallback.onAnimIn(); // animation
        } else if (id == R.id.btn_delete) {
            menuCallback.onDelete(); // delete
        } else if (id == R.id.btn_keyframe) {
            menuCallback.onKeyframe(); // keyframe
        } else if (id == R.id.btn_edit) {
            menuCallback.onCrop();
        } else if (id == R.id.btn_switch_pip) {
            menuCallback.onSwitchPip();
        } else if (id == R.id.btn_replace) {
            menuCallback.onReplace();
        } else if (id == R.id.btn_filter) {
            menuCallback.onFilter();
        } else if (id == R.id.btn_adjust) {
            menuCallback.onAdjust();
        } else if (id == R.id.btn_alpha) {
            if (!menuCallback.isEditable()) {
                return;
            }
            menuCallback.onAlpha(); // alpha
        } else if (id == R.id.btn_beauty) {
            menuCallback.onBeauty(); // beauty
        } else if (id == R.id.btn_voice_change) {
            menuCallback.onVoiceChange(); // pitch change
        } else if (id == R.id.btn_copy) {
            menuCallback.onCopy();
        } else if (id == R.id.btn_text) {
            menuCallback.onText();
        } else if (id == R.id.btn_upside_down) {
            if (!menuCallback.isEditable()) {
                return;
            }
            menuCallback.onReverse();
        } else if (id == R.id.btn_freeze) {
            ((EditMenuItem) $(R.id.btn_freeze)).setRedVisibility(View.GONE, 37);
            menuCallback.onFreeze();
        } else if (id == R.id.btn_main_identify_txt) {
            EditMenuItem item = (EditMenuItem) $(R.id.btn_main_identify_txt);
            item.setRedVisibility(View.GONE, 43);
            item.setVipVisibility(View.GONE);
            // The same code 43 clears the badge and is passed to onIdentifyText.
            menuCallback.onIdentifyText(43);
        }
    }

    public final void handleMosaicMenuClick(int id) {
        // Mosaic edit and watermark edit both map to onEdit.
        if (id == R.id.btn_mosaic_add) {
            menuCallback.onMosaic();
        } else if (id == R.id.btn_mosaic_edit) {
            menuCallback.onEdit();
        } else if (id == R.id.btn_watermark_edit) {
            menuCallback.onEdit();
        } else if (id == R.id.btn_mosaic_copy) {
            menuCallback.onMosaicCopy();
        } else if (id == R.id.btn_mosaic_delete) {
            menuCallback.onDelete();
        }
    }

    public final void handleTextMenuClick(int id) {
        // The text dot is cleared and its flag stored as false only when both its flag and
        // app_is_update are true; otherwise the dot is left as it is.
        if (id == R.id.rb_text) {
            boolean isShowSubText = ConfigMng.getInstance().getBoolean("key_music_is_show_sub_text", true) && ConfigMng.getInstance().getBoolean("app_is_update", false);
            if (isShowSubText) {
                $(R.id.iv_sub_text_red).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_music_is_show_sub_text", false);
                ConfigMng.getInstance().apply();
            }
            menuCallback.onNewText();
        } else if (id == R.id.rb_sticker) {
            // The sticker dot is hidden on every tap; refreshMenuLayout shows it again whenever
            // the callback reports a new sticker.
            $(R.id.iv_sticker_red).setVisibility(View.GONE);
            menuCallback.onSticker();
        } else if (id == R.id.btn_identify_txt) {
            EditMenuItem item = (EditMenuItem) $(R.id.btn_identify_txt);
            item.setRedVisibility(View.GONE, 42);
            item.setVipVisibility(View.GONE);
            // Identify and recording text share onIdentifyText and are told apart by the codes 42
            // and 44, which also clear their badges.
            menuCallback.onIdentifyText(42);
        } else if (id == R.id.btn_recording_txt) {
            EditMenuItem item = (EditMenuItem) $(R.id.btn_recording_txt);
            item.setRedVisibility(View.GONE, 44);
            item.setVipVisibility(View.GONE);
            menuCallback.onIdentifyText(44);
        } else if (id == R.id.btn_batch_word) {
            //Batch
            ((EditMenuItem) $(R.id.btn_batch_word)).setRedVisibility(View.GONE, 73);
            menuCallback.onBatchWord();
        }
    }

    public final void handleStickerMenuClick(int id) {
        if (id == R.id.btn_sticker_split) {
            menuCallback.onSplit();
        } else if (id == R.id.btn_sticker_copy) {
            menuCallback.onCopy();
        } else if (id == R.id.btn_sticker_delete) {
            menuCallback.onDelete();
        } else if (id == R.id.btn_sticker_edit) {
            menuCallback.onEdit();
        } else if (id == R.id.btn_sticker_keyframe) {
            //keyframe
            menuCallback.onKeyframe();
        } else if (id == R.id.btn_sticker) {
            menuCallback.onSticker();
        }
    }

    public final void handleSpeedMenuClick(int id) {
        if (id == R.id.btn_speed_conventional) {
            menuCallback.onSpeed();
        } else if (id == R.id.btn_speed_curve) {
            menuCallback.onSpeedCurve();
        }
    }

    /**
     * handleFilterSubMenuClick
     *
     * @param id
     */
    public final void handleFilterSubMenuClick(int id) {
        if (id == R.id.btn_filter3) {
            menuCallback.onFilter();
        } else if (id == R.id.btn_adjust3) {
            menuCallback.onAdjust();
        } else if (id == R.id.btn_filter3_delete) {
            menuCallback.onDelete();
        }
    }

    public final void handleFiltersClick(
            int buttonId
    ) {
        if (buttonId == R.id.btn_new_filter) {
            // filter
            menuCallback.onNewFilter();
        } else if (buttonId == R.id.btn_new_adjust) {
            // adjust
            menuCallback.onNewAdjust();
        } else if (buttonId == R.id.btn_macaron_style) {
            // Same dot clearing as the main-track style button, since both read
            // key_macarcon_is_show_sub.
            if ($(R.id.iv_macaron_style_new).getVisibility() == View.VISIBLE
                    || $(R.id.iv_macaron_style).getVisibility() == View.VISIBLE) {
                $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
                $(R.id.iv_macaron_style).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_macarcon_is_show_sub", false);
                ConfigMng.getInstance().apply();
            }
            menuCallback.onStyle();
        }
    }

    /**
     * handleAudioSubMenuClick
     *
     * @param id
     */
    public final void handleAudioSubMenuClick(int id) {
        // Volume, voice volume and audio volume all end in onVolume.
        if (id == R.id.btn_music) {
            menuCallback.onMusic();
        } else if (id == R.id.btn_sound_effects) {
            menuCallback.onSoundEffects();
        } else if (id == R.id.btn_voice_volume) {
            menuCallback.onVolume();
        } else if (id == R.id.btn_music_many) {
            if ($(R.id.iv_music_many).getVisibility() == View.VISIBLE) {
                $(R.id.iv_music_many).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_music_is_show_sub", false);
                ConfigMng.getInstance().apply();
            }
            menuCallback.onMusicMany();
        } else if (id == R.id.btn_kadian) {
            menuCallback.onKadian();
        } else if (id == R.id.btn_extract_music) {
            ((EditMenuItem) $(R.id.btn_extract_music)).setRedVisibility(View.GONE, 4);
            menuCallback.onExtractMusic();
        } else if (id == R.id.btn_sound_changer) {
            menuCallback.onVoiceChange();
        } else if (id == R.id.btn_audio) {
            menuCallback.onAudio();
        } else if (id == R.id.btn_audio_volume) {
            menuCallback.onVolume();
        } else if (id == R.id.btn_audio_replace) {
            menuCallback.onAudioReplace();
        } else if (id == R.id.btn_audio_edit) {
            menuCallback.onAudioEdit();
        } else if (id == R.id.btn_audio_dilute) {
            menuCallback.onAudioDilute();
        } else if (id == R.id.btn_matchcut_voice) {
            // Clears the same key_matchcut_is_show_sub flag as the main-track matchcut button.
            if ($(R.id.iv_matchcut_voice_new).getVisibility() == View.VISIBLE) {
                $(R.id.iv_matchcut_voice_new).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_matchcut_is_show_sub", false);
                ConfigMng.getInstance().apply();
            }
            menuCallback.onMatchcutVoice();
        } else if (id == R.id.btn_recording_txt_sub) {
            EditMenuItem item = (EditMenuItem) $(R.id.btn_recording_txt_sub);
            item.setRedVisibility(View.GONE, 44);
            item.setVipVisibility(View.GONE);
            // Badge code 44 is cleared in every case, but the code passed on is 32 when subMenuId
            // is 32 and 44 otherwise.
            if (subMenuId == 32) {
                menuCallback.onIdentifyText(32);
            } else {
                menuCallback.onIdentifyText(44);
            }
        } else if (id == R.id.btn_audio_split) {
            menuCallback.onSplit();
        } else if (id == R.id.btn_audio_delete) {
            menuCallback.onDelete();
        } else if (id == R.id.btn_audio_speed) {
            menuCallback.onSpeed();
        } else if (id == R.id.btn_audio_copy) {
            menuCallback.onCopy();
        }
    }

    public final void handleNewPipClick(int id) {
        if (id == R.id.btn_new_pip) {
            // The callback runs before the new dot is hidden and key_effect_is_show_pip_newIcon is
            // stored as false.
            menuCallback.onNewPip();
            View ivBtnNewPip = $(R.id.iv_btn_new_pip);
            if (ivBtnNewPip.getVisibility() == View.VISIBLE) {
                ivBtnNewPip.setVisibility(View.GONE);
                ConfigUtil configMng = ConfigMng.getInstance();
                configMng.putBoolean("key_effect_is_show_pip_newIcon", false);
                configMng.apply();
            }
        }
    }

    public final void handleBackgroundMenuClick(int id) {
        // rb_effect maps to onEffect and btn_osd to onMosaic; the new-watermark button clears its
        // dot locally and through the callback before opening.
        if (id == R.id.rb_effect) {
            menuCallback.onEffect();
        } else if (id == R.id.btn_osd) {
            menuCallback.onMosaic();
        } else if (id == R.id.btn_new_watermark) {
            //watermark
            $(R.id.iv_new_watermark_red).setVisibility(View.GONE);
            menuCallback.setWatermarkRed(false);
            menuCallback.onNewWatermark();
        }
    }

    public final void handlePipMenuClick(int id) {
        // Several actions report an event name through AgentEvent before calling the callback;
        // btn_pip_reverse and btn_pip_upside_down both end in onReverse.
        if (id == R.id.btn_pip_split) {
            // split
            AgentEvent.report("split");
            menuCallback.onSplit();
        } else if (id == R.id.btn_pip_speed) {
            // speed
            AgentEvent.report("speedrate");
            menuCallback.onSpeed();
        } else if (id == R.id.btn_pip_anim) {
            menuCallback.onPipAnim();
        } else if (id == R.id.btn_pip_keyframe) {
            menuCallback.onKeyframe();
        } else if (id == R.id.btn_pip_volume) {
            // volume
            menuCallback.onVolume();
        } else if (id == R.id.btn_pip_mixed) {
            // Blending
            AgentEvent.report("overlapping_blending");
            menuCallback.onPipMixed();
        } else if (id == R.id.btn_pip_cutout) {
            // Cutout
            AgentEvent.report("overlapping_chroma");
            menuCallback.onCutout();
        } else if (id == R.id.btn_pip_mask) {
            // Mask
            ((EditMenuItem) $(R.id.btn_pip_mask)).setRedVisibility(View.GONE, 41);
            menuCallback.onMask();
        } else if (id == R.id.btn_mask) {
            // Mask
            ((EditMenuItem) $(R.id.btn_mask)).setRedVisibility(View.GONE, 40);
            menuCallback.onMask();
        } else if (id == R.id.btn_pip_delete) {
            // delete
            menuCallback.onDelete();
        } else if (id == R.id.btn_pip_anim) {
            menuId = 52;
            menuLevel += 1;
            openMenuWithLevel(52, menuLevel);
        } else if (id == R.id.btn_pip_level) {
            menuCallback.onPipLevel();
        } else if (id == R.id.btn_pip_up) {
            menuCallback.onPipUp();
        } else if (id == R.id.btn_pip_down) {
            menuCallback.onPipDown();
        } else if (id == R.id.btn_pip_edit) {
            AgentEvent.report("crop");
            menuCallback.onCrop();
        } else if (id == R.id.btn_pip_switch) {
            menuCallback.onPipSwitch();
        } else if (id == R.id.btn_pip_replace) {
            menuCallback.onReplace();
        } else if (id == R.id.btn_pip_filter) {
            menuCallback.onFilter();
        } else if (id == R.id.btn_pip_adjust) {
            menuCallback.onAdjust();
        } else if (id == R.id.btn_pip_reverse) {
            AgentEvent.report("reverse");
            menuCallback.onReverse();
        } else if (id == R.id.btn_pip_alpha) {
            menuCallback.onAlpha();
        } else if (id == R.id.btn_pip_beauty) {
            menuCallback.onBeauty();
        } else if (id == R.id.btn_pip_copy) {
            AgentEvent.report("copy");
            menuCallback.onCopy();
        } else if (id == R.id.btn_pip_upside_down) {
            menuCallback.onReverse();
        } else if (id == R.id.btn_pip_freeze) {
            menuCallback.onFreeze();
        }
    }

    public final void handleDoodleMenuClick(int id) {
        if (id == R.id.btn_doodle) {
            // Mirrors the doodle rule in refreshMediaMenuState: once the dot is cleared and its
            // flag stored, the VIP badge is shown.
            if ($(R.id.iv_doodle).getVisibility() == View.VISIBLE) {
                $(R.id.iv_doodle).setVisibility(View.GONE);
                ConfigMng.getInstance().putBoolean("key_doodle_show", false);
                ConfigMng.getInstance().apply();
                ((EditMenuItem) $(R.id.btn_doodle)).setVipVisibility(View.VISIBLE);
            }
            menuCallback.onDoodle();
        } else if (id == R.id.btn_doodle_copy) {
            menuCallback.onCopy();
        } else if (id == R.id.btn_doodle_delete) {
            menuCallback.onDelete();
        }
    }

    public final void handleCanvasMenuClick(int id) {
        if (id == R.id.btn_canvas_color) {
            //background color
            menuCallback.onCanvasColor();
        } else if (id == R.id.btn_canvas_style) {
            //background style
            menuCallback.onCanvasStyle();
        } else if (id == R.id.btn_canvas_blurry) {
            //background blurry
            menuCallback.onCanvasBlurry(); //模糊
        }
    }

    /**
     * onSlideMenuClick
     *
     * @param view
     */
    public void onSlideMenuClick(View view) {
        handleSlideClick(view);
    }

    /**
     * handleSlideClick
     *
     * @param v
     */
    private void handleSlideClick(View v) {
        // Does nothing without a selected item; otherwise it pauses playback and sets a new start
        // or end for the item. Left moves the start to the start of its scene, or to the previous
        // scene's start when it already sits there; right does the same for the end and next
        // scene; the current buttons snap to the playhead.
        if (selectedTimeData == null) {
            return;
        }
        editor.pause();
        DataGroupView timeDataGroupView = editor.getDataGroupView();
        int time[];
        if (v.getId() == R.id.iv_slide_left) {
            AgentEvent.report("lefttop");
            int index = editor.getIndexByTime(selectedTimeData.getTimelineStart());
            time = editor.getTimeRange(index);

            // For example with scenes [0, 2000] and [2000, 5000] and a start of 2000, if
            // getIndexByTime gives 1 the range is [2000, 5000], whose start equals the item's, so
            // the previous scene gives a new start of 0. Index 0 has no previous scene to use.
            if (time[0] == selectedTimeData.getTimelineStart() && index != 0) {
                time = editor.getTimeRange(index - 1);
            }
            selectedTimeData = timeDataGroupView.refreshFromSlide(time[0], selectedTimeData.getTimelineEnd());
        } else if (v.getId() == R.id.iv_slide_right) {
            AgentEvent.report("righttop");
            int index = editor.getIndexByTime(selectedTimeData.getTimelineEnd());
            time = editor.getTimeRange(index);

            // The last scene, index getSceneCount() − 1, has no next range to extend into.
            if (time[1] == selectedTimeData.getTimelineEnd() && index != editor.getSceneCount() - 1) {
                time = editor.getTimeRange(index + 1);
            }

            selectedTimeData = timeDataGroupView.refreshFromSlide(selectedTimeData.getTimelineStart(), time[1]);
        } else if (v.getId() == R.id.iv_slide_start_current) {
            AgentEvent.report("pull");
            selectedTimeData = timeDataGroupView.refreshFromSlide(editor.getCurrentPosition(isRunning), selectedTimeData.getTimelineEnd());
        } else if (v.getId() == R.id.iv_slide_end_current) {
            AgentEvent.report("pull");
            int time1 = editor.getCurrentPosition(isRunning);
            selectedTimeData = timeDataGroupView.refreshFromSlide(selectedTimeData.getTimelineStart(), time1);
        }
        // Only the icon enabled states are refreshed; the side returned is not used, so the strip
        // stays where it is.
        computeSlideShow(selectedTimeData);
    }

    /**
     * Stores the item, then chooses a side and shows the strip on it.
     */
    public void showSlideForTime(TimeDataInfo timeData) {
        this.selectedTimeData = timeData;
        SlideShow slideShow = computeSlideShow(timeData);
        showSlideLayout(slideShow);
    }

    /**
     * Re-shows the strip only when the item still gets a side; when it gets NOT, the strip is left
     * as it was. computeSlideShow runs twice on this path, once here and once in showSlideForTime.
     */
    public void refreshSlide(TimeDataInfo timeData) {
        SlideShow slideShow = computeSlideShow(timeData);
        if (SlideShow.NOT != slideShow) {
            showSlideForTime(timeData);
        }
    }

    public SlideShow getSlideShow(TimeDataInfo timeData) {
        // While the strip is visible, the side stored in its tag is reused so it does not jump
        // sides as the playhead moves; otherwise the side is computed, which also resets the icon
        // states.
        if (slideLayout.getVisibility() == View.VISIBLE && slideLayout.getTag() != null) {
            return (SlideShow) slideLayout.getTag();
        }
        return computeSlideShow(timeData);
    }

    /**
     * Re-enables all four icons, returns NOT for a null item or the types 5, 4, 34, 32 and 33, and
     * otherwise disables icons that would have no effect. It picks RIGHT when the playhead is past
     * the item's midpoint or the tip flag is still set, and LEFT otherwise. For example with start
     * 1000 and end 3000 the midpoint is 2000, so 2500 gives RIGHT and 1500 gives LEFT.
     */
    public SlideShow computeSlideShow(TimeDataInfo timeData) {
        slideLeftIcon.setEnabled(true);
        slideRightIcon.setEnabled(true);
        slideStartIcon.setEnabled(true);
        slideEndIcon.setEnabled(true);

        if (timeData == null
                || timeData.getType() == 5
                || timeData.getType() == 4
                || timeData.getType() == 34
                || timeData.getType() == 32
                || timeData.getType() == 33) {
            return SlideShow.NOT;
        }
        long currentTime = editor.getCurrentPosition(isRunning);

        long half = timeData.getTimelineStart() + (timeData.getTimelineEnd() - timeData.getTimelineStart()) / 2;
        // Both playhead buttons are off when the playhead is outside the item, since snapping to
        // it would move the item's edge past the other edge.
        if (currentTime < timeData.getTimelineStart() || currentTime > timeData.getTimelineEnd()) {
            slideEndIcon.setEnabled(false);
            slideStartIcon.setEnabled(false);
        }
        // Total length is the ending's duration plus the editor's duration, and stays 0 when there
        // is no ending.
        float duration = 0;
        if (editor.getEnding() != null) {
            duration = editor.getEnding().getDuration() + editor.getDuration();
        }

        // A non-null tag means the strip is already shown; left is then enabled unless the item
        // starts at 0, and right unless it ends at the total length.
        if (slideLayout.getTag() != null) {
            // If you slide to the beginning, you can't slide to the left.
            slideLeftIcon.setEnabled(timeData.getTimelineStart() != 0);
            slideRightIcon.setEnabled(timeData.getTimelineEnd() != duration);
        }

        // While key_is_show_slide_menu_tip is still true, which is its default, the strip goes to
        // the right regardless of the playhead.
        boolean isShow = ConfigMng.getInstance().getBoolean("key_is_show_slide_menu_tip", true);

        if (currentTime > half || isShow) {
            if (timeData.getTimelineEnd() == editor.getDuration()) {
                slideRightIcon.setEnabled(false);
            }
            if (currentTime == duration && timeData.getTimelineEnd() == duration) {
                slideEndIcon.setEnabled(false);
            }
            if (currentTime == 0 && timeData.getTimelineStart() == 0) {
                slideEndIcon.setEnabled(false);
            }

            // The end-current button needs the playhead strictly inside the item; for example at
            // 1000 with start 1000 it is disabled.
            if (currentTime <= timeData.getTimelineStart()
                    || currentTime >= timeData.getTimelineEnd()) {
                slideEndIcon.setEnabled(false);
            }
            return SlideShow.RIGHT;
        } else if (currentTime <= half) {
            if (timeData.getTimelineStart() == 0) {
                slideLeftIcon.setEnabled(false);
            }
            if (currentTime == duration && timeData.getTimelineEnd() == duration) {
                slideStartIcon.setEnabled(false);
            }
            if (currentTime == 0 && timeData.getTimelineStart() == 0) {
                slideStartIcon.setEnabled(false);
            }

            // The same strict-inside rule applies to the start-current button on the left side.
            if (currentTime <= timeData.getTimelineStart()
                    || currentTime >= timeData.getTimelineEnd()) {
                slideStartIcon.setEnabled(false);
            }
            return SlideShow.LEFT;
        }
        return SlideShow.NOT;
    }

    /**
     * Stores the side in the strip's tag, which getSlideShow and computeSlideShow read back. NOT
     * hides the strip at once. Otherwise the chosen side fades in from 0 to 1 over 600 ms, and the
     * other side fades out over 400 ms and is removed if it was showing.
     */
    public void showSlideLayout(SlideShow showSlide) {
        slideLayout.setTag(showSlide);
        if (showSlide == SlideShow.NOT) {
            slideLayout.setVisibility(View.GONE);
            return;
        } else {
            slideLayout.setAlpha(1.0F);
            slideLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout anchor;
        LinearLayout hide;
        if (showSlide == SlideShow.LEFT) {
            anchor = slideLeftLayout;
            hide = slideRightLayout;
        } else {
            anchor = slideRightLayout;
            hide = slideLeftLayout;
        }
        anchor.setVisibility(View.VISIBLE);
        ViewAnimUtil.alpha(anchor, 600L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the fade ends, the tip is anchored at the horizontal center of the shown
                // side: for example a left edge of 100 and width 200 gives right 300 and x 200, at
                // the strip's y.
                editor.showSlideTip(anchor.getRight() - anchor.getWidth() / 2, (int) slideLayout.getY());
            }
        }, 0.0F, 1.0F);

        if (hide.getVisibility() == View.VISIBLE) {
            ViewAnimUtil.alpha(hide, 400L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    hide.setVisibility(View.GONE);
                }
            }, 1.0F, 0.0F);
        }
    }

    /**
     * Animates the opening or closing of the bottom panel.
     *
     * @param expand true to expand the menu, false to collapse it.
     */
    public final void animateMenuPanel(final boolean expand, final Runnable action) {
        if (menuContainer == null) {
            // getActivity() must be non-null on the first call, when the container is looked up.
            menuContainer = getActivity().findViewById(R.id.ll_menu);
        }
        final int bottomOffset = ((ViewGroup.MarginLayoutParams) menuContainer.getLayoutParams()).bottomMargin + menuContainer.getPaddingBottom();

        // Below API 22 no interpolator is created and null is passed on.
        final BaseInterpolator interpolator = Build.VERSION.SDK_INT >= 22 ? new AccelerateDecelerateInterpolator() : null;
        if (expand) {
            if (this.menuContainer.isSelected()) {
                action.run();
                int width = this.getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
                // An expanded panel pads the level-two layout by bottom_menu_width, the width the
                // level-three button sizing subtracts.
                this.secondLevelLayout.setPadding(width, 0, 0, 0);
                return;
            }
            this.menuContainer.setSelected(true);
            // Expanding fades the container out over 200 ms, moves it just below its resting
            // place, then after 90 ms hands the action and parameters to MenuPanelRunnable.
            ViewAnimUtil.alpha(this.menuContainer, 200L, new AnimatorListenerAdapter() {
                private void finishExpand(Runnable runnable, BaseInterpolator panelInterpolator, boolean expanded, int offset) {
                    runnable.run();
                    // The padding and slide are skipped when the activity has gone away by the
                    // time this runs; the action still runs first.
                    if (getSafeActivity() != null && !getSafeActivity().isDestroyed()) {
                        int menuWidth = EditMenuFragment.this.getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
                        secondLevelLayout.setPadding(menuWidth, 0, 0, 0);
                        menuContainer.setAlpha(1.0F);
                        ViewAnimUtil.translateY(menuContainer, 180L, panelInterpolator, expanded ? offset : 0.0F);
                    }
                }

                public void onExpandDelayed(Runnable runnable, BaseInterpolator panelInterpolator, boolean expanded, int offset) {
                    finishExpand(runnable, panelInterpolator, expanded, offset);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Offset plus the container's own height puts it fully below its bottom edge
                    // before it slides back up.
                    menuContainer.setTranslationY(bottomOffset + menuContainer.getHeight());
                    menuContainer.postDelayed(new MenuPanelRunnable(this, action, interpolator, expand, bottomOffset), 90L);
                }
            }, 0.0F);
        } else {
            if (!this.menuContainer.isSelected()) {
                action.run();
                this.secondLevelLayout.setPadding(0, 0, 0, 0);
                return;
            }

            this.menuContainer.setSelected(false);
            // Collapsing slides the container down by offset plus height over 180 ms; when the
            // slide ends, the action runs, the container is made transparent and put back at zero
            // translation, padding is cleared, and it fades back in over 250 ms with the new
            // contents.
            ViewAnimUtil.slideY(this.menuContainer, 180L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    action.run();
                    menuContainer.setAlpha(0.0F);
                    menuContainer.setTranslationY(0.0F);
                    secondLevelLayout.setPadding(0, 0, 0, 0);
                    ViewAnimUtil.alpha(menuContainer, 250L, null, 1.0F);
                }
            }, interpolator, bottomOffset + this.menuContainer.getHeight());
        }
    }

    //点击事件分发
    public void dispatchMenuClick(int mainMenuId) {
        // Drops clicks within 200 ms of the last one; for example a tap at 1000 ms followed by one
        // at 1150 ms is ignored, while one at 1250 ms passes.
        if (menuCallback == null || System.currentTimeMillis() - lastActionTime < 200L) {
            return;
        }

        // The id is offered to every handler in turn, and each handler acts only on ids it knows;
        // an id checked by two handlers would fire both callbacks.
        handleEditMenuClick(mainMenuId);
        handleAudioSubMenuClick(mainMenuId);
        handleTextMenuClick(mainMenuId);
        handleBackgroundMenuClick(mainMenuId);
        handleNewPipClick(mainMenuId);
        handleWatermarkMenuClick(mainMenuId);
        handleCopyDeleteMenuClick(mainMenuId);
        handleDoodleMenuClick(mainMenuId);
        handleFiltersClick(mainMenuId);
        handleCanvasMenuClick(mainMenuId); // 画布
        handleSpeedMenuClick(mainMenuId); // 变速
        handleAnimMainMenuClick(mainMenuId); // 动画
        handleRotateMenuClick(mainMenuId); // 旋转
        handleTextSubMenuClick(mainMenuId); // 文字
        handleStickerMenuClick(mainMenuId);
        handleEffectMenuClick(mainMenuId);
        handlePipMenuClick(mainMenuId);
        handleFilterSubMenuClick(mainMenuId);
        handleMosaicMenuClick(mainMenuId);

        // The time is recorded even when no handler matched the id or a handler returned early on
        // its editable check.
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * handleCopyDeleteMenuClick
     *
     * @param id
     */
    public final void handleCopyDeleteMenuClick(int id) {
        // The copy, delete and edit buttons of the level-three row map directly to the callback.
        if (id == R.id.btn_copy3) {
            menuCallback.onCopy();
        } else if (id == R.id.btn_delete3) {
            menuCallback.onDelete();
        } else if (id == R.id.btn_edit3) {
            menuCallback.onEdit();
        }
    }

    /**
     * True only while the menu container is visible and menuLevel is 3 or 4; with no activity, a
     * destroyed activity or no container it is false, which lets level-two expand and collapse go
     * ahead.
     */
    public boolean isMenuVisibleAndLevel() {
        FragmentActivity activity = getActivity();
        if (activity == null || getActivity().isDestroyed()) {
            return false;
        }
        View menu = getActivity().findViewById(R.id.ll_menu);
        if (menu == null) {
            return false;
        }

        return menu.getVisibility() == View.VISIBLE && menuLevel > 2;
    }

    public final boolean isCurrentLevelExpanded() {
        // Needs both a recorded key for the current level and at least one item from the callback;
        // an entry left behind after the items are gone counts as not expanded.
        Object expanded = levelExpanded.get(getLevelKey());
        if (expanded == null) {
            return false;
        }
        return menuCallback.getItemCount() >= 1;
    }

    public void hideSlideMenu() {
        // Returns at once when the strip is already gone; otherwise it clears the stored side so
        // getSlideShow recomputes it, pauses playback, and fades the strip out over 200 ms before
        // removing it.
        if (slideLayout.getVisibility() == View.GONE) {
            return;
        }
        slideLayout.setTag(null);
        editor.pause();
        ViewAnimUtil.alpha(slideLayout, 200L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                slideLayout.setVisibility(View.GONE);
            }
        }, 0.0F);
    }

    /**
     * Which side of the timeline the slide strip is shown on, with NOT meaning hidden;
     * showSlideLayout keeps the current value in the strip's tag.
     */
    public enum SlideShow {
        NOT,
        LEFT,
        RIGHT
    }
}
