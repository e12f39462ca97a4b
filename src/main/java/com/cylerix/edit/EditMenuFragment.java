/*
 * Shows one of many bottom-menu button rows, chosen by menuType and menuLevel, sizes those rows
 * from the screen width, and forwards taps to a MenuEditor set through setEditor. Level changes go
 * through applyMenuSelection or setMenuState, which store the type and level. They then call
 * refreshMenuLayout to swap the level-two and level-three scroll rows, and animateLevel to slide
 * the ll_menu container and show the right cancel icon. The host activity, cast to EditorView in
 * onAttach, supplies timeline data and receives onGetPosition calls. expandedStates records which
 * categories have their level-two row shifted aside, and the slide frame moves the selected item's
 * start or end.
 */
package com.cylerix.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.ConfigUtil;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.view.ReboundHScrollView;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.EditZoomRelativeLayout;
import com.cylerix.view.widgets.EditMenuItem;

import java.util.HashMap;

import app.editor.log.DisplayUtil;
import app.editor.log.FileUtils2;
import app.editor.host.EditorView;
import app.editor.host.MenuEditor;
import app.editor.host.PositionListener;
import app.media.CollageUtils;
import app.media.SpeechTextManager;
import app.ui.res.DrawableTints;
import app.permission.AnimatorUtils;
import app.share.ViewAnimations;
import app.textdirection.TextDirectionUtils;

/**
 * Serves as the click listener for the three cancel icons and as a PositionListener registered
 * with the host from onCreateView until onDestroy, so playback position updates reach
 * onGetPosition while the view exists.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PositionListener {
  /**
   * The activity's ll_menu container, looked up lazily by isLevelTwoVisible and animateLevel. Its
   * selected flag records whether the level-three slide-in has run, and animateLevel uses that
   * flag to decide whether to animate or finish at once.
   */
  public View menuContainer;
  public LinearLayout editMenuLayout;
  public LinearLayout audioMenuLayout;
  public LinearLayout textStickerMenuLayout;
  public LinearLayout effectMenuLayout;
  public LinearLayout filterMenuLayout;
  public LinearLayout watermarkMenuLayout;
  public LinearLayout speedMenuLayout;
  public LinearLayout animMenuLayout;
  public LinearLayout editMenuLayout3;
  public LinearLayout textMenuLayout;
  public LinearLayout stickerMenuLayout;
  public LinearLayout doodleMenuLayout;
  public LinearLayout audioMenuLayout3;
  public LinearLayout deleteCopyMenuLayout;
  public LinearLayout mosaicMenuLayout;
  public LinearLayout pipMenuLayout;
  public LinearLayout effectMenuLayout3;
  public LinearLayout filter3MenuLayout;

  public HorizontalScrollView levelTwoScroll;
  public CenterlineView centerLine;
  public HorizontalScrollView levelThreeScroll;
  public ReboundHScrollView menuScroll;
  public View threeLineView;
  public LinearLayout secondLevelLayout;
  public ImageView cancelLevelTwo;
  public ImageView cancelLevelThree;
  public ImageView cancelLevelFour;
  public MenuEditor editor;
  /**
   * Minimum leading margin in pixels, set to 40 dp in onCreateView. The evenly spaced layouts use
   * the larger of this and their computed gap for the first button only.
   */
  public int sideMargin = 0;
  /**
   * Row selector read by refreshMenuLayout, which makes at most one row visible for it.
   * getMenuCategory folds several of its values into a shared key for expandedStates.
   */
  public int menuType = 0;
  /**
   * Starts at 1, which matches neither the level-two nor the level-three path in
   * refreshMenuLayout, so the first selection in onCreateView only hides rows and shows the one
   * for menuType.
   */
  public int menuLevel = 1;
  /**
   * Written only by setMenuState. refreshMenuLayout reads it to hide audio buttons (34 and 33),
   * and handleSoundClick reads it to pick the recognition code (32 or 44).
   */
  public int menuSubType = 0;
  public EditorView timelineHost;
  /**
   * Only whether a key is present matters; every value stored is true. Keys are added or removed
   * by expandLevel, collapseLevel, toggleLevelTwo and refreshMenuLayout, and a present key means
   * the level-two row is shifted off to the left.
   */
  public HashMap<Integer, Boolean> expandedStates = new HashMap<>();
  public FrameLayout slideFrame;
  public LinearLayout slideLeftLayout;
  public LinearLayout slideRightLayout;
  public ImageView slideLeftImage;
  public ImageView slideRightImage;
  public ImageView slideStartImage;
  public ImageView slideEndImage;
  /**
   * The timeline item the slide buttons act on. Each slide click replaces it with the item
   * returned by refreshFromSlide, so successive clicks build on the previous result.
   * resetSelection sets it to null, after which slide clicks do nothing.
   */
  public TimeDataInfo selectedTimeData;
  /**
   * Wall-clock time of the last dispatched menu click, compared in dispatchMenuClick to drop taps
   * that arrive within 200 ms of the previous one.
   */
  public long lastClickTime;
  public View pipCutoutButton;
  public EditZoomRelativeLayout thumbnailLayout;
  /**
   * Display width in pixels, read once in onCreateView. Every layout method divides it among its
   * buttons, so they must run after onCreateView has set it.
   */
  public int screenWidth;

  /**
   * Which half of the slide frame is shown. updateSlideView stores the value as slideFrame's tag;
   * LEFT reveals slideLeftLayout, RIGHT reveals slideRightLayout, and NOT hides the whole frame.
   */
  public enum SlideShow {
    NOT, LEFT, RIGHT;

    SlideShow() {
    }
  }

  /**
   * Completion callback for setMenuState's collapse path, run once the container has slid out.
   */
  private void hideCancelPair() {
    cancelLevelThree.setVisibility(View.GONE);
    cancelLevelFour.setVisibility(View.GONE);
  }

  /**
   * Sizes the main menu strip and the preview area above it. Example with a 60 px menu height, 10
   * px padding and 10 dp equal to 30 px: non-collage gives height 50 with no padding, while
   * collage gives height 90, top padding 40, and a preview bottom margin of 90.
   */
  private void updateMenuScrollLayout(boolean isCollage) {
    // Runs from a delayed post, so the activity may be finishing or destroyed by then; in that
    // case nothing is resized.
    if (menuScroll == null || getSafeActivity() == null || getSafeActivity().isFinishing() || getSafeActivity().isDestroyed() || getResources() == null) {
      return;
    }

    if (!isCollage) {
      int padding = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height_padding);
      int height = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height) - padding;


      menuScroll.getLayoutParams().height = height;
      menuScroll.setPadding(0, 0, 0, 0);

      // In the non-collage case the preview gives up only the fixed preview margin, not the full
      // strip height.
      ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) thumbnailLayout.getLayoutParams());
      layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_two_menu_height_preview);
    } else {
      // The collage case enlarges the strip by 10 dp and pushes its content down by the same
      // amount plus the base padding, and the preview margin follows the new height.
      int padding = DisplayUtil.dpToPx( 10f);
      int height = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height) + padding;


      menuScroll.getLayoutParams().height = height;
      menuScroll.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.bottom_menu_height_padding)
          + padding, 0, 0);

      ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) thumbnailLayout.getLayoutParams());
      layoutParams.bottomMargin = height;
    }
  }

  /**
   * Shows, hides and enables the main edit row for the scene's first media object. show gates most
   * buttons, styleMode swaps proportion for filter and adjust, showIcon hides almost everything
   * and may add a VIP badge on delete, and disable is passed to setMenuButtonsEnabled at the end.
   * The two branches hold the same assignments, evaluated with isVideo false or true.
   */
  private void updateMenuButtons(Scene scene, boolean show, boolean styleMode, boolean showIcon, EditMenuItem editMenuItem, EditMenuItem editMenuItem1, boolean disable) {
    MediaObject mediaObject = scene.firstMediaObject();
    MediaType mediaType = mediaObject.getMediaType();
    MediaType mediaType2 = MediaType.MEDIA_VIDEO_TYPE;
    // A media object counts as video when its own type is video, or when its tag is a VideoOb
    // whose stored type equals the video type's ordinal. A null tag with a non-video type means
    // not video.
    if (mediaType != mediaType2 && (mediaObject.getTag() == null || ((VideoOb) mediaObject.getTag()).getMediaType() != mediaType2.ordinal())) {
      // 不是视频
      boolean isVideo = false;
      // Proportion shows only outside styleMode, while filter and adjust show only inside it, so
      // the two groups never appear together.
      $(R.id.btn_proportion).setVisibility(show && !styleMode && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_filter).setVisibility(show && styleMode && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_adjust).setVisibility(show && styleMode && !showIcon ? View.VISIBLE : View.GONE);
      // Keyframe visibility follows editMenuLayout's top margin, which updateMenuForScene sets to
      // non-zero only for the non-video case of the isSplitMenu layout.
      $(R.id.btn_keyframe).setVisibility(((ViewGroup.MarginLayoutParams) editMenuLayout.getLayoutParams()).topMargin != 0 ? View.VISIBLE : View.GONE);
      // The VIP badge on delete appears only when showIcon is set and the tools module's
      // "remove_film_tail_free" value is not 1; any other value, including an absent one, shows
      // it.
      if (showIcon && ConfigService.getInstance().getToolsModule().getInt("remove_film_tail_free") != 1) {
        ((EditMenuItem) $(R.id.btn_delete)).setVipVisibility(View.VISIBLE);
      } else {
        ((EditMenuItem) $(R.id.btn_delete)).setVipVisibility(View.GONE);
      }
      // The freeze and mask items come from updateMenuForScene, which already ran checkShowNewRed
      // with the same keys; the check repeats here after the delayed post.
      editMenuItem.checkShowNewRed(37);
      // isVideo is false in this branch, so the freeze item is always hidden here.
      editMenuItem.setVisibility(isVideo && !showIcon ? View.VISIBLE : View.GONE);
      editMenuItem1.checkShowNewRed(40);
      $(R.id.btn_copy).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_edit).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      EditMenuItem editMenuItem2 = (EditMenuItem) $(R.id.btn_speed);
      editMenuItem2.setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      editMenuItem2.checkShowNewRed(61);
      ((EditMenuItem) $(R.id.btn_style)).setVisibility(styleMode && isStaticImage(mediaObject) ? View.VISIBLE : View.GONE);
      ((TextView) $(R.id.tv_volume)).setText(String.valueOf(mediaObject.getMixFactor()));
      $(R.id.btn_volume).setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      $(R.id.btn_voice_change).setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      $(R.id.btn_upside_down).setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      // The anim button is the only video-dependent button that shows for non-video media, and it
      // also stays hidden for GIFs.
      $(R.id.btn_anim).setVisibility(show && !showIcon && !isVideo && !mediaObject.getGif() ? View.VISIBLE : View.GONE);
      $(R.id.fl_extract_matchcut).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_split).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_beauty).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_cutout).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      EditMenuItem editMenuItem3 = (EditMenuItem) $(R.id.btn_main_identify_txt);
      // The recognition item needs SpeechTextManager.isSpeechDisabled() to be true as well as
      // video, styleMode, show and not showIcon, so in this branch it is always hidden.
      editMenuItem3.setVisibility(SpeechTextManager.isSpeechDisabled() && isVideo && styleMode && show && !showIcon ? View.VISIBLE : View.GONE);
      editMenuItem3.setVipVisibility(View.GONE);
      editMenuItem3.checkShowNewRed(43);
      // 匹配剪辑
      if (ConfigMng.getInstance().getBoolean("key_matchcut_is_show_sub", true) &&
              ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_matchcut_new).setVisibility(View.VISIBLE);
        $(R.id.iv_matchcut_voice_new).setVisibility(View.VISIBLE);
      } else {
        $(R.id.iv_matchcut_new).setVisibility(View.GONE);
        $(R.id.iv_matchcut_voice_new).setVisibility(View.GONE);
      }
      // 马卡龙
      if (ConfigMng.getInstance().getBoolean("key_macarcon_is_show_sub", true) &&
              ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_macaron_style_new).setVisibility(View.VISIBLE);
        $(R.id.iv_macaron_style).setVisibility(View.VISIBLE);
      } else {
        $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
        $(R.id.iv_macaron_style).setVisibility(View.GONE);
      }
      // 音乐
      if (ConfigMng.getInstance().getBoolean("key_music_is_show_sub", true) &&
              ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_music_many).setVisibility(View.VISIBLE);
      } else {
        $(R.id.iv_music_many).setVisibility(View.GONE);
      }

      // 涂鸦
      EditMenuItem mDoodle = (EditMenuItem) $(R.id.btn_doodle);
      // Like the three badge checks above, the doodle marker needs its own flag (default true) and
      // "app_is_update" (default false) both true. Unlike them, the doodle VIP badge is the
      // inverse of the marker, so exactly one of the two shows.
      if (ConfigMng.getInstance().getBoolean("key_doodle_show", true) &&
              ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_doodle).setVisibility(View.VISIBLE);
        mDoodle.setVipVisibility(View.GONE);
      } else {
        $(R.id.iv_doodle).setVisibility(View.GONE);
        mDoodle.setVipVisibility(View.VISIBLE);
      }

      // 不透明度 默认值显示为100，不显示小数部分
      ((TextView) $(R.id.tv_alpha)).setText(String.valueOf((int) (mediaObject.getAlpha() * 100)));
      // Always true in this branch; the anim icon is drawn in its alternate state when the media's
      // image animation has not been cleared.
      if (!isVideo) {
        updateAnimButtonIcon(!mediaObject.getClearImageAnimation());
      }
    } else {
      // 是视频
      boolean isVideo = true;
      // Same assignments as the branch above with isVideo true, so speed, volume, voice change,
      // upside-down and the freeze item can appear, the anim button is always hidden, and the anim
      // icon is not touched.
      $(R.id.btn_proportion).setVisibility(show && !styleMode && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_filter).setVisibility(show && styleMode && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_adjust).setVisibility(show && styleMode && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_keyframe).setVisibility(((ViewGroup.MarginLayoutParams) editMenuLayout.getLayoutParams()).topMargin != 0 ? View.VISIBLE : View.GONE);
      if (showIcon && ConfigService.getInstance().getToolsModule().getInt("remove_film_tail_free") != 1) {
        ((EditMenuItem) $(R.id.btn_delete)).setVipVisibility(View.VISIBLE);
      } else {
        ((EditMenuItem) $(R.id.btn_delete)).setVipVisibility(View.GONE);
      }
      editMenuItem.checkShowNewRed(37);
      editMenuItem.setVisibility(isVideo && !showIcon ? View.VISIBLE : View.GONE);
      editMenuItem1.checkShowNewRed(40);
      $(R.id.btn_copy).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_edit).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      EditMenuItem editMenuItem2 = (EditMenuItem) $(R.id.btn_speed);
      editMenuItem2.setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      editMenuItem2.checkShowNewRed(61);
      ((EditMenuItem) $(R.id.btn_style)).setVisibility(styleMode && isStaticImage(mediaObject) ? View.VISIBLE : View.GONE);
      ((TextView) $(R.id.tv_volume)).setText(String.valueOf(mediaObject.getMixFactor()));
      $(R.id.btn_volume).setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      $(R.id.btn_voice_change).setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      $(R.id.btn_upside_down).setVisibility(show && !showIcon && isVideo ? View.VISIBLE : View.GONE);
      $(R.id.btn_anim).setVisibility(show && !showIcon && !isVideo && !mediaObject.getGif() ? View.VISIBLE : View.GONE);
      $(R.id.fl_extract_matchcut).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_split).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_beauty).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      $(R.id.btn_cutout).setVisibility(show && !showIcon ? View.VISIBLE : View.GONE);
      EditMenuItem editMenuItem3 = (EditMenuItem) $(R.id.btn_main_identify_txt);
      editMenuItem3.setVisibility(SpeechTextManager.isSpeechDisabled() && isVideo && styleMode && show && !showIcon ? View.VISIBLE : View.GONE);
      editMenuItem3.setVipVisibility(View.GONE);
      editMenuItem3.checkShowNewRed(43);
      // 匹配剪辑
      if (ConfigMng.getInstance().getBoolean("key_matchcut_is_show_sub", true) &&
          ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_matchcut_new).setVisibility(View.VISIBLE);
        $(R.id.iv_matchcut_voice_new).setVisibility(View.VISIBLE);
      } else {
        $(R.id.iv_matchcut_new).setVisibility(View.GONE);
        $(R.id.iv_matchcut_voice_new).setVisibility(View.GONE);
      }
      // 马卡龙
      if (ConfigMng.getInstance().getBoolean("key_macarcon_is_show_sub", true) &&
          ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_macaron_style_new).setVisibility(View.VISIBLE);
        $(R.id.iv_macaron_style).setVisibility(View.VISIBLE);
      } else {
        $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
        $(R.id.iv_macaron_style).setVisibility(View.GONE);
      }
      // 音乐
      if (ConfigMng.getInstance().getBoolean("key_music_is_show_sub", true) &&
          ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_music_many).setVisibility(View.VISIBLE);
      } else {
        $(R.id.iv_music_many).setVisibility(View.GONE);
      }

      // 涂鸦
      EditMenuItem mDoodle = (EditMenuItem) $(R.id.btn_doodle);
      if (ConfigMng.getInstance().getBoolean("key_doodle_show", true) &&
          ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_doodle).setVisibility(View.VISIBLE);
        mDoodle.setVipVisibility(View.GONE);
      } else {
        $(R.id.iv_doodle).setVisibility(View.GONE);
        mDoodle.setVipVisibility(View.VISIBLE);
      }

      // 不透明度 默认值显示为100，不显示小数部分
      ((TextView) $(R.id.tv_alpha)).setText(String.valueOf((int) (mediaObject.getAlpha() * 100)));
      if (!isVideo) {
        updateAnimButtonIcon(!mediaObject.getClearImageAnimation());
      }
    }
    // Called with the isBackgroundTrack flag from updateMenuForScene; true disables every listed
    // button, including ones made visible above.
    setMenuButtonsEnabled(disable);
  }

  /**
   * Completion callback for setMenuState's level-three path.
   */
  private void showCancelThreeHideFour() {
    cancelLevelThree.setVisibility(View.VISIBLE);
    cancelLevelFour.setVisibility(View.GONE);
  }

  /**
   * Enables the PIP cutout button only while the play position lies within the selected PIP item.
   * The value returned by timelineHost.setPlayButtonState(false) is used as that position, once
   * for each bound.
   */
  private void updatePipCutoutEnabled() {
    CollageInfo pipInfo = timelineHost.getCollageInfo2();
    // Nothing happens when no PIP item is selected or before initView has found the button.
    if (pipInfo == null || pipCutoutButton == null) {
      return;
    }
    long currentPosition = timelineHost.setPlayButtonState(false);
    boolean outOfRange =
        currentPosition - pipInfo.getStart() < 0 || pipInfo.getEnd() - timelineHost.setPlayButtonState(false) < 0;
    // setEnabled is called only when the state changes. Example: position 9000 with a PIP span of
    // 1000 to 8000 gives outOfRange true; if the button is enabled, !isEnabled() is false, so the
    // two differ and the button is disabled.
    if (outOfRange != !pipCutoutButton.isEnabled()) {
      pipCutoutButton.setEnabled(!outOfRange);
    }
  }

  /**
   * Shrinks the center line to 65 percent of its cached full height; posted by refreshMenuLayout
   * when that height has not been cached yet.
   */
  private void shrinkCenterLine() {
    setCenterLineHeight(0.65f);
  }

  /**
   * Posted 200 ms after refreshMenuLayout hides every row, so the edit row reappears once the row
   * swap animation is under way.
   */
  private void showEditMenu() {
    editMenuLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Every button wired in setupMenuButtonListeners goes through here, so the host activity must be
   * an EditActivity.
   */
  private void onLevelMenuClick(View view) {
    ((EditActivity) getActivity()).onLevelMenu(view);
  }

  /**
   * Moves the selected item's start or end to a track boundary or to the current position, then
   * recomputes the slide buttons. Example for the left button: a selection spanning 3000 to 5000
   * inside a track spanning 2000 to 6000 moves its start to 2000.
   */
  private void onSlideButtonClick(View view) {
    if (selectedTimeData == null) {
      return;
    }
    // The host is reset before the selection is rebuilt, matching what hideSlideFrame does.
    timelineHost.onReset();
    DataGroupView dataGroupView = timelineHost.getDataGroupView();
    if (view.getId() == R.id.iv_slide_left) {
      AgentEvent.report("lefttop");
      // When the selection already starts exactly at its track's start and that track is not index
      // 0, the previous track's range is used instead; a selection starting at 2000 in a track
      // beginning at 2000 therefore moves to the previous track's start, such as 0.
      int currentTrackIndex = timelineHost.getTrackStart(selectedTimeData.getTimelineStart());
      int[] trackRange = timelineHost.getTrackIndexes(currentTrackIndex);
      if (trackRange[0] == selectedTimeData.getTimelineStart() && currentTrackIndex != 0) {
        trackRange = timelineHost.getTrackIndexes(currentTrackIndex - 1);
      }
      selectedTimeData = dataGroupView.refreshFromSlide(trackRange[0], selectedTimeData.getTimelineEnd());
    } else if (view.getId() == R.id.iv_slide_right) {
      AgentEvent.report("righttop");
      int currentTrackIndex = timelineHost.getTrackStart(selectedTimeData.getTimelineEnd());
      int[] trackRange = timelineHost.getTrackIndexes(currentTrackIndex);
      // Mirror of the left case for the end: the next track is used when the end already sits on
      // its track's end, unless the track index is getVolume() - 1, which is treated as the last
      // index.
      if (trackRange[1] == selectedTimeData.getTimelineEnd() && currentTrackIndex != timelineHost.getVolume() - 1) {
        trackRange = timelineHost.getTrackIndexes(currentTrackIndex + 1);
      }
      selectedTimeData = dataGroupView.refreshFromSlide(selectedTimeData.getTimelineStart(), trackRange[1]);
    } else if (view.getId() == R.id.iv_slide_start_current) {
      AgentEvent.report("pull");
      // Start and end buttons take the value returned by setPlayButtonState(false) as the new
      // boundary, keeping the other boundary unchanged.
      selectedTimeData = dataGroupView.refreshFromSlide(timelineHost.setPlayButtonState(false), selectedTimeData.getTimelineEnd());
    } else if (view.getId() == R.id.iv_slide_end_current) {
      AgentEvent.report("pull");
      int currentPosition = timelineHost.setPlayButtonState(false);
      selectedTimeData = dataGroupView.refreshFromSlide(selectedTimeData.getTimelineStart(), currentPosition);
    }
    // Run for its side effect of re-enabling and disabling the four slide images for the new
    // selection; the frame's side stays as stored in its tag.
    computeSlideShow(selectedTimeData);
  }

  /**
   * Completion callback for the level-three cancel icon, run after the container has slid out.
   */
  private void notifyLevelThreeClosed() {
    editor.onCancelLevelThree();
  }

  /**
   * Completion callback for applyMenuSelection's level-three path.
   */
  private void showCancelThree() {
    cancelLevelThree.setVisibility(View.VISIBLE);
    cancelLevelFour.setVisibility(View.GONE);
  }

  /**
   * Completion callback for applyMenuSelection's level-four path.
   */
  private void showCancelFourHideThree() {
    cancelLevelThree.setVisibility(View.GONE);
    cancelLevelFour.setVisibility(View.VISIBLE);
  }

  /**
   * Completion callback for applyMenuSelection's animated collapse back to level two.
   */
  private void hideCancelAll() {
    cancelLevelThree.setVisibility(View.GONE);
    cancelLevelFour.setVisibility(View.GONE);
  }

  /**
   * Completion callback for setMenuState's level-four path.
   */
  private void showCancelFour() {
    cancelLevelThree.setVisibility(View.GONE);
    cancelLevelFour.setVisibility(View.VISIBLE);
  }

  /**
   * Handles the level-two filter row: filter, adjust and style.
   */
  public final void handleNewMenuClick(int viewId) {
    if (viewId == R.id.btn_new_filter) {
      editor.onNewFilter();
    } else if (viewId == R.id.btn_new_adjust) {
      editor.onNewAdjust();
    } else if (viewId == R.id.btn_macaron_style) {
      // 马卡龙角标点了之后 都隐藏
      if ($(R.id.iv_macaron_style_new).getVisibility() == View.VISIBLE ||
              $(R.id.iv_macaron_style).getVisibility() == View.VISIBLE) {
        // Either badge counts as showing; both are hidden and the flag is saved as false, so later
        // runs of updateMenuButtons keep them hidden too.
        $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
        $(R.id.iv_macaron_style).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_macarcon_is_show_sub", false);
        ConfigMng.getInstance().commit();
      }
      editor.onStyle();
    }
  }

  /**
   * Shortcut that always targets level two with animation.
   */
  public void selectMenuType(int menuType) {
    selectMenuTypeWithLevel(menuType, 2);
  }

  /**
   * Always animates; applyMenuSelection can skip the work entirely when a level-three selection is
   * repeated.
   */
  public void selectMenuTypeWithLevel(int menuType, int menuLevel) {
    applyMenuSelection(menuType, menuLevel, true);
  }

  /**
   * Unlike applyMenuSelection, this also records menuSubType, never skips a repeated selection,
   * and on the level-two path leaves ll_menu's translation untouched.
   */
  public void setMenuState(int menuType, int menuLevel, int menuSubType) {
    this.menuType = menuType;
    this.menuLevel = menuLevel;
    this.menuSubType = menuSubType;

    // Before onCreateView has run only the fields are stored; onCreateView later applies menuType
    // and menuLevel through selectMenuTypeWithLevel.
    if (editMenuLayout == null) {
      return;
    }

    refreshMenuLayout();

    if (menuLevel == 3) {
      animateLevel(true, () -> showCancelThreeHideFour());
    } else if (menuLevel == 4) {
      animateLevel(true, () -> showCancelFour());
    } else if (cancelLevelThree.getVisibility() != View.VISIBLE && cancelLevelFour.getVisibility() != View.VISIBLE) {
      secondLevelLayout.setPadding(0, 0, 0, 0);
      cancelLevelThree.setVisibility(View.GONE);
      cancelLevelFour.setVisibility(View.GONE);
    } else {
      // A cancel icon is still showing, so the container slides out first and the icons hide when
      // the animation ends.
      animateLevel(false, () -> hideCancelPair());
    }
  }

  /**
   * Stores the type and level, rebuilds the rows, then picks the container animation for the
   * level. Levels 3 and 4 slide the container in; other levels slide it out when animate is true
   * and a cancel icon still shows, or reset it in place.
   */
  public void applyMenuSelection(int menuType, int menuLevel, boolean animate) {
    // Reselecting the same type at level three returns early, so the container animation is not
    // replayed; the same request at levels 2 or 4 runs again.
    if (this.menuType == menuType && this.menuLevel == menuLevel && menuLevel == 3)
      return;

    this.menuType = menuType;
    this.menuLevel = menuLevel;

    if (editMenuLayout == null) {
      return;
    }

    refreshMenuLayout();

    if (menuLevel == 3) {
      animateLevel(true, () -> showCancelThree());
    } else if (menuLevel == 4) {
      animateLevel(true, () -> showCancelFourHideThree());
    } else if (animate && (cancelLevelThree.getVisibility() == View.VISIBLE ||
            cancelLevelFour.getVisibility() == View.VISIBLE)) {
      // Reached with animate true while a level-three or level-four cancel icon still shows; the
      // container slides out before the icons are hidden.
      animateLevel(false, () -> hideCancelAll());
    } else {
      // Without animation, or with no cancel icon showing, ll_menu's translation is cleared
      // directly, undoing any offset left behind by animateLevel.
      if (getActivity() != null && !getActivity().isDestroyed()) {
        getActivity().findViewById(R.id.ll_menu).setTranslationY(0f);
        secondLevelLayout.setPadding(0, 0, 0, 0);
        cancelLevelThree.setVisibility(View.GONE);
        cancelLevelFour.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Opening the new PIP entry also clears its red dot and saves the flag as false, so the dot does
   * not return.
   */
  public final void handleNewPipClick(int viewId) {
    if (viewId == R.id.btn_new_pip) {
      editor.onVipAction();
      View red = $(R.id.iv_btn_new_pip);
      if (red.getVisibility() == View.VISIBLE) {
        red.setVisibility(View.GONE);
        ConfigUtil util = ConfigMng.getInstance();
        util.putBoolean2("key_effect_is_show_pip_newIcon", false);
        util.commit();
      }
    }
  }

  /**
   * Maps each PIP row button to one editor action, some with an AgentEvent report. The split,
   * speed, mixed, cutout, reverse, crop and copy buttons report events; the rest only call the
   * editor.
   */
  public final void handlePipButtonClick(int viewId) {
    if (viewId == R.id.btn_pip_split) {
      AgentEvent.report("split");
      editor.onSplit();
    } else if (viewId == R.id.btn_pip_speed) {
      AgentEvent.report("speedrate");
      editor.onSpeed();
    } else if (viewId == R.id.btn_pip_anim) {
      editor.onPipAnim();
    } else if (viewId == R.id.btn_pip_keyframe) {
      editor.onKeyframe();
    } else if (viewId == R.id.btn_pip_volume) {
      editor.onVolume();
    } else if (viewId == R.id.btn_pip_mixed) {
      AgentEvent.report("overlapping_blending");
      editor.onMixMode();
    } else if (viewId == R.id.btn_pip_cutout) {
      AgentEvent.report("overlapping_chroma");
      editor.onCutout();
    } else if (viewId == R.id.btn_pip_mask) {
      // The PIP mask and main mask buttons clear their red dots under different keys (41 and 40),
      // the same keys checked in onGetPosition and updateMenuForScene.
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_pip_mask);
      editMenuItem.setRedVisibility(View.GONE, 41);
      editor.onMask();
    } else if (viewId == R.id.btn_mask) {
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_mask);
      editMenuItem.setRedVisibility(View.GONE, 40);
      editor.onMask();
    } else if (viewId == R.id.btn_pip_delete) {
      editor.onDelete();
    } else if (viewId == R.id.btn_pip_anim) {
      menuType = 52;
      menuLevel++;
      selectMenuTypeWithLevel(menuType, menuLevel);
    } else if (viewId == R.id.btn_pip_level) {
      editor.onPipLevel();
    } else if (viewId == R.id.btn_pip_up) {
      editor.onPipUp();
    } else if (viewId == R.id.btn_pip_down) {
      editor.onPipDown();
    } else if (viewId == R.id.btn_pip_edit) {
      AgentEvent.report("crop");
      editor.onCrop();
    } else if (viewId == R.id.btn_pip_switch) {
      editor.onPipSwitch();
    } else if (viewId == R.id.btn_pip_replace) {
      editor.onReplace();
    } else if (viewId == R.id.btn_change) {
      editor.onReplace();
    } else if (viewId == R.id.btn_pip_filter) {
      editor.onFilter();
    } else if (viewId == R.id.btn_pip_adjust) {
      editor.onToning();
    } else if (viewId == R.id.btn_pip_reverse) {
      AgentEvent.report("reverse");
      editor.onReverse();
    } else if (viewId == R.id.btn_pip_alpha) {
      editor.onAlpha();
    } else if (viewId == R.id.btn_pip_beauty) {
      editor.onBeauty();
    } else if (viewId == R.id.btn_pip_copy) {
      AgentEvent.report("copy");
      editor.onCopy();
    } else if (viewId == R.id.btn_pip_upside_down) {
      editor.onReverse();
    } else if (viewId == R.id.btn_pip_freeze) {
      editor.onFreeze();
    }
  }

  /**
   * The two buttons of the level-three speed row.
   */
  public final void handleSpeedClick(int viewId) {
    if (viewId == R.id.btn_speed_conventional) {
      editor.onSpeed();
    } else if (viewId == R.id.btn_speed_curve) {
      editor.onCurveSpeed();
    }
  }

  /**
   * Buttons of the level-three sticker row plus the sticker entry itself.
   */
  public final void handleStickerClick(int viewId) {
    if (viewId == R.id.btn_sticker_split) {
      editor.onSplit();
    } else if (viewId == R.id.btn_sticker_copy) {
      editor.onCopy();
    } else if (viewId == R.id.btn_sticker_delete) {
      editor.onDelete();
    } else if (viewId == R.id.btn_sticker_edit) {
      editor.onEdit();
    } else if (viewId == R.id.btn_sticker_keyframe) {
      editor.onKeyframe();
    } else if (viewId == R.id.btn_sticker) {
      editor.onSticker();
    }
  }

  /**
   * Handles the text and sticker tab row, including the recognition and batch-text entries, each
   * of which clears its own red dot before calling the editor.
   */
  public final void handleTextTabClick(int viewId) {
    if (viewId == R.id.rb_text) {
      // The text red dot is cleared and the flag saved only when both the per-feature flag and
      // "app_is_update" are true, the same condition that shows the marker elsewhere.
      if (ConfigMng.getInstance().getBoolean("key_music_is_show_sub_text", true) &&
              ConfigMng.getInstance().getBoolean("app_is_update", false)) {
        $(R.id.iv_sub_text_red).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_music_is_show_sub_text", false);
        ConfigMng.getInstance().commit();
      }
      editor.onNewText();
    } else if (viewId == R.id.rb_sticker) {
      // The sticker dot is hidden on every tap; refreshMenuLayout shows it again whenever
      // editor.isStickerRedShown() returns true.
      $(R.id.iv_sticker_red).setVisibility(View.GONE);
      editor.onSticker();
    } else if (viewId == R.id.btn_identify_txt) {
      // The recognition buttons pass to onRecognizeText the same number they use as the red-dot
      // key, 42 here and 44 for recording.
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_identify_txt);
      editMenuItem.setRedVisibility(View.GONE, 42);
      editMenuItem.setVipVisibility(View.GONE);
      editor.onRecognizeText(42);
    } else if (viewId == R.id.btn_recording_txt) {
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_recording_txt);
      editMenuItem.setRedVisibility(View.GONE, 44);
      editMenuItem.setVipVisibility(View.GONE);
      editor.onRecognizeText(44);
    } else if (viewId == R.id.btn_batch_word) {
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_batch_word);
      editMenuItem.setRedVisibility(View.GONE, 73);
      editor.onBatchText();
    }
  }

  /**
   * Buttons of the level-three text row. btn_text_batch_word clears its dot under key 73, the key
   * refreshMenuLayout checks for this row.
   */
  public final void handleTextButtonClick(int viewId) {
    if (viewId == R.id.btn_new_text) {
      editor.onNewText();
    } else if (viewId == R.id.btn_text_copy) {
      editor.onCopy();
    } else if (viewId == R.id.btn_text_keyframe) {
      editor.onKeyframe();
    } else if (viewId == R.id.btn_text_batch_word) {
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_text_batch_word);
      editMenuItem.setRedVisibility(View.GONE, 73);
      editor.onBatchText();
    } else if (viewId == R.id.btn_text_picture) {
      editor.onTextPicture();
    } else if (viewId == R.id.btn_text_style) {
      editor.onTextStyle();
    } else if (viewId == R.id.btn_text_edit) {
      editor.onTextEdit();
    } else if (viewId == R.id.btn_text_color) {
      editor.onTextColor();
    } else if (viewId == R.id.btn_text_font) {
      editor.onTextFont();
    } else if (viewId == R.id.btn_text_align) {
      editor.onTextAlign();
    } else if (viewId == R.id.btn_text_delete) {
      editor.onDelete();
    } else if (viewId == R.id.btn_text_anim) {
      editor.onSubtitleAnimation();
    } else if (viewId == R.id.btn_identify_subtitles) {
      editor.onIdentifySubtitles();
    } else if (viewId == R.id.btn_identify_lyrics) {
      editor.onIdentifyLyrics();
    } else if (viewId == R.id.btn_text_keyframe) {
      editor.onKeyframe();
    }
  }

  /**
   * Wires every menu button to onLevelMenuClick, but only when the API level is below 21; on 21
   * and above this method attaches no listeners.
   */
  public final void setupMenuButtonListeners() {
    if (Build.VERSION.SDK_INT < 21) {
      // One shared listener instance hands each tap to the activity's onLevelMenu.
      View.OnClickListener menuClickListener = v -> onLevelMenuClick(v);
      this.$(R.id.btn_matchcut).setOnClickListener(menuClickListener);
      this.$(R.id.btn_background).setOnClickListener(menuClickListener);
      this.$(R.id.btn_cutout).setOnClickListener(menuClickListener);
      this.$(R.id.btn_style).setOnClickListener(menuClickListener);
      this.$(R.id.btn_delete).setOnClickListener(menuClickListener);
      this.$(R.id.rb_sticker).setOnClickListener(menuClickListener);
      this.$(R.id.btn_identify_txt).setOnClickListener(menuClickListener);
      this.$(R.id.btn_recording_txt).setOnClickListener(menuClickListener);
      this.$(R.id.btn_batch_word).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_batch_word).setOnClickListener(menuClickListener);
      this.$(R.id.btn_main_identify_txt).setOnClickListener(menuClickListener);
      this.$(R.id.rb_text).setOnClickListener(menuClickListener);
      this.$(R.id.rb_effect).setOnClickListener(menuClickListener);
      this.$(R.id.btn_proportion).setOnClickListener(menuClickListener);
      this.$(R.id.btn_edit).setOnClickListener(menuClickListener);
      this.$(R.id.btn_time).setOnClickListener(menuClickListener);
      this.$(R.id.btn_split).setOnClickListener(menuClickListener);
      this.$(R.id.btn_speed).setOnClickListener(menuClickListener);
      this.$(R.id.btn_copy).setOnClickListener(menuClickListener);
      this.$(R.id.btn_upside_down).setOnClickListener(menuClickListener);
      this.$(R.id.btn_anim).setOnClickListener(menuClickListener);
      this.$(R.id.btn_transition).setOnClickListener(menuClickListener);
      this.$(R.id.btn_volume).setOnClickListener(menuClickListener);
      this.$(R.id.btn_switch_pip).setOnClickListener(menuClickListener);
      this.$(R.id.btn_replace).setOnClickListener(menuClickListener);
      this.$(R.id.btn_filter).setOnClickListener(menuClickListener);
      this.$(R.id.btn_adjust).setOnClickListener(menuClickListener);
      this.$(R.id.btn_beauty).setOnClickListener(menuClickListener);
      this.$(R.id.btn_voice_change).setOnClickListener(menuClickListener);
      this.$(R.id.btn_freeze).setOnClickListener(menuClickListener);
      this.$(R.id.btn_music).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sound_effects).setOnClickListener(menuClickListener);
      this.$(R.id.btn_extract_music).setOnClickListener(menuClickListener);
      this.$(R.id.btn_voice_volume).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sound_changer).setOnClickListener(menuClickListener);
      this.$(R.id.btn_kadian).setOnClickListener(menuClickListener);
      this.$(R.id.btn_new_text).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_copy).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_style).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_edit).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_color).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_anim).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_delete).setOnClickListener(menuClickListener);
      this.$(R.id.btn_identify_subtitles).setOnClickListener(menuClickListener);
      this.$(R.id.btn_identify_lyrics).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sticker).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sticker_edit).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sticker_delete).setOnClickListener(menuClickListener);
      this.$(R.id.btn_new_pip).setOnClickListener(menuClickListener);
      this.$(R.id.btn_effects).setOnClickListener(menuClickListener);
      this.$(R.id.btn_effect_edit).setOnClickListener(menuClickListener);
      this.$(R.id.btn_effect_delete).setOnClickListener(menuClickListener);
      this.$(R.id.btn_doodle).setOnClickListener(menuClickListener);
      this.$(R.id.btn_new_filter).setOnClickListener(menuClickListener);
      this.$(R.id.btn_new_adjust).setOnClickListener(menuClickListener);
      this.$(R.id.btn_add_watermark).setOnClickListener(menuClickListener);
      this.$(R.id.btn_mosaic).setOnClickListener(menuClickListener);
      this.$(R.id.btn_watermark).setOnClickListener(menuClickListener);
      this.$(R.id.btn_anim_in).setOnClickListener(menuClickListener);
      this.$(R.id.btn_anim_out).setOnClickListener(menuClickListener);
      this.$(R.id.btn_anim_group).setOnClickListener(menuClickListener);
      this.$(R.id.btn_edit_crop).setOnClickListener(menuClickListener);
      this.$(R.id.btn_edit_rotate).setOnClickListener(menuClickListener);
      this.$(R.id.btn_edit_mirror_h).setOnClickListener(menuClickListener);
      this.$(R.id.btn_edit_mirror_v).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_keyframe).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sticker_keyframe).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sticker_split).setOnClickListener(menuClickListener);
      this.$(R.id.btn_sticker_copy).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_volume).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_edit).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_replace).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_delete).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_split).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_speed).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_copy).setOnClickListener(menuClickListener);
      this.$(R.id.btn_audio_dilute).setOnClickListener(menuClickListener);
      this.$(R.id.btn_matchcut_voice).setOnClickListener(menuClickListener);
      this.$(R.id.btn_recording_txt_sub).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_split).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_speed).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_keyframe).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_volume).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_mixed).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_cutout).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_delete).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_anim).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_level).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_edit).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_switch).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_replace).setOnClickListener(menuClickListener);
      this.$(R.id.btn_change).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_filter).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_adjust).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_alpha).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_beauty).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_copy).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_upside_down).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_freeze).setOnClickListener(menuClickListener);
      this.$(R.id.btn_edit3).setOnClickListener(menuClickListener);
      this.$(R.id.btn_copy3).setOnClickListener(menuClickListener);
      this.$(R.id.btn_delete3).setOnClickListener(menuClickListener);
      this.$(R.id.btn_filter3).setOnClickListener(menuClickListener);
      this.$(R.id.btn_adjust3).setOnClickListener(menuClickListener);
      this.$(R.id.btn_filter3_delete).setOnClickListener(menuClickListener);
      this.$(R.id.btn_alpha).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_up).setOnClickListener(menuClickListener);
      this.$(R.id.btn_pip_down).setOnClickListener(menuClickListener);
      this.$(R.id.btn_text_picture).setOnClickListener(menuClickListener);
    }
  }

  /**
   * The three buttons of the level-two watermark row.
   */
  public final void handleWatermarkClick(int viewId) {
    if (viewId == R.id.btn_add_watermark) {
      editor.onAddWatermark();
    } else if (viewId == R.id.btn_mosaic) {
      editor.onMosaic();
    } else if (viewId == R.id.btn_watermark) {
      editor.onWatermark();
    }
  }

  /**
   * True only for an image-type object whose path is non-empty, exists on disk, and has an
   * extension other than ".webp" or ".gif"; a null object gives false. Used to decide whether the
   * style button shows.
   */
  public final boolean isStaticImage(MediaObject mediaObject) {
    if (mediaObject == null) {
      return false;
    } else {
      boolean isImage = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
      String mediaPath = mediaObject.getMediaPath();
      boolean pathExists =
          !TextUtils.isEmpty(mediaPath) &&
              FileUtils2.pathExists(mediaPath) &&
              !".webp".equals(FileUtil.getFileExtension(mediaPath)) &&
              !".gif".equals(FileUtil.getFileExtension(mediaPath));
      return isImage &&
          pathExists;
    }
  }

  /**
   * Animates the center line to heightRatio times its full height. The full height is the first
   * non-zero height seen, cached in the view's tag, so later shrinks and grows are measured from
   * that value and not from the current height.
   */
  public final void setCenterLineHeight(final float heightRatio) {
    if (centerLine == null) {
      return;
    }

    int maxHeight = centerLine.getHeight();
    // A zero height means the view has not been laid out yet, so the call waits for the next
    // global layout and retries once.
    if (maxHeight == 0) {
      centerLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // The listener removes itself before retrying so it runs only once; the removal method
          // name differs below API 16.
          if (Build.VERSION.SDK_INT < 16) {
            centerLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          } else {
            centerLine.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }

          setCenterLineHeight(heightRatio);
        }
      });
      return;
    }

    // The first real height is kept in the tag; later calls read it back even while the line is
    // mid-animation.
    if (centerLine.getTag() != null) {
      maxHeight = (int) centerLine.getTag();
    } else {
      centerLine.setTag(maxHeight);
    }

    // Example: a cached height of 200 with ratio 0.65 gives a target of 130. When the current
    // height already equals the target, nothing is animated.
    float targetHeight = maxHeight * heightRatio;
    if (targetHeight == centerLine.getHeight()) {
      return;
    }

    int initialHeight = centerLine.getHeight();

    // When shrinking, the animation starts 18 dp below the current height. Example: from 200
    // toward 130 with 18 dp equal to 54 px, it animates from 146 to 130.
    if (heightRatio != 1 && initialHeight > targetHeight) {
      initialHeight = initialHeight - DisplayUtil.dpToPx(18f);
    }
    // Resizes over 260 ms with no end listener.
    ViewAnimations.animateSize(centerLine, true, 260, null, initialHeight, targetHeight);
  }


  /**
   * Buttons of the level-three filter row, shown for menuType 61.
   */
  public final void handleFilter3Click(int viewId) {
    if (viewId == R.id.btn_filter3) {
      editor.onFilter();
    } else if (viewId == R.id.btn_adjust3) {
      editor.onToning();
    } else if (viewId == R.id.btn_filter3_delete) {
      editor.onDelete();
    }
  }

  /**
   * Shows exactly one of filter3 and adjust3: visible true shows filter3 and hides adjust3, and
   * false does the opposite.
   */
  public void setFilter3Visible(boolean visible) {
    $(R.id.btn_filter3).setVisibility(visible ? View.VISIBLE : View.GONE);
    $(R.id.btn_adjust3).setVisibility(visible ? View.GONE : View.VISIBLE);
  }

  /**
   * disable true turns off every listed button and label of the main row; visibility is left
   * unchanged.
   */
  public void setMenuButtonsEnabled(boolean disable) {
    $(R.id.btn_filter).setEnabled(!disable);
    $(R.id.btn_adjust).setEnabled(!disable);
    $(R.id.btn_keyframe).setEnabled(!disable);
    $(R.id.btn_delete).setEnabled(!disable);
    $(R.id.btn_freeze).setEnabled(!disable);
    $(R.id.btn_mask).setEnabled(!disable);
    $(R.id.btn_copy).setEnabled(!disable);
    $(R.id.btn_edit).setEnabled(!disable);
    $(R.id.btn_speed).setEnabled(!disable);
    $(R.id.tv_volume_bottom).setEnabled(!disable);
    $(R.id.tv_volume).setEnabled(!disable);
    $(R.id.btn_volume).setEnabled(!disable);
    $(R.id.tv_alpha).setEnabled(!disable);
    $(R.id.btn_alpha).setEnabled(!disable);
    $(R.id.tv_alpha_bottom).setEnabled(!disable);
    $(R.id.btn_voice_change).setEnabled(!disable);
    $(R.id.btn_upside_down).setEnabled(!disable);
    $(R.id.btn_anim).setEnabled(!disable);
    $(R.id.fl_extract_matchcut).setEnabled(!disable);
    $(R.id.btn_split).setEnabled(!disable);
    $(R.id.btn_beauty).setEnabled(!disable);
    $(R.id.btn_cutout).setEnabled(!disable);
    $(R.id.btn_style).setEnabled(!disable);
  }

  /**
   * Draws an animation icon tinted with the menu tint selector; forward true chooses the close
   * variant. Skipped while the fragment is hidden or the activity is gone, since the tinted
   * drawable needs a live context.
   */
  public void updateAnimIcon(EditMenuItem item, boolean forward) {
    if (getActivity() == null || getActivity().isDestroyed() || isHidden() || getResources() == null) {
      return;
    }
    Drawable animDrawable;
    if (forward) {
      animDrawable = DrawableTints.getTintedDrawable(getContext(), R.drawable.edit_menu_ani_type_close, R.color.color_menu_tint_selector);
    } else {
      animDrawable = DrawableTints.getTintedDrawable(getContext(), R.drawable.edit_menu_ani_type, R.color.color_menu_tint_selector);
    }
    item.setIcon(animDrawable);
  }

  /**
   * Switches the PIP row between image and video buttons. Images hide speed, volume, voice change
   * and reverse and show the anim button; video does the reverse and refreshes the volume label.
   * Both update the alpha label.
   */
  public void updatePipMenu(CollageInfo pipInfo) {
    if (pipInfo == null) {
      return;
    }

    MediaObject media = pipInfo.getMediaObject();
    if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
      $(R.id.btn_pip_speed).setVisibility(View.GONE);
      $(R.id.btn_pip_volume).setVisibility(View.GONE);
      $(R.id.btn_voice_change).setVisibility(View.GONE);
      $(R.id.btn_pip_reverse).setVisibility(View.GONE);

      $(R.id.btn_pip_anim).setVisibility(View.VISIBLE);
      updatePipAnimIcon(!media.getClearImageAnimation());
    } else {
      ((TextView) $(R.id.tv_pip_volume)).setText(String.valueOf(media.getMixFactor()));

      $(R.id.btn_pip_speed).setVisibility(View.VISIBLE);
      $(R.id.btn_pip_volume).setVisibility(View.VISIBLE);
      $(R.id.btn_voice_change).setVisibility(View.VISIBLE);
      $(R.id.btn_pip_reverse).setVisibility(View.VISIBLE);

      $(R.id.btn_pip_anim).setVisibility(View.GONE);
    }

    // Alpha 0.0 to 1.0 is shown as a whole percentage, truncated; 0.857 shows as 85.
    setPipAlphaText((int) (media.getAlpha() * 100));
  }

  /**
   * Spaces three animation buttons evenly across the screen. Example: width 1080 and button width
   * 200 give a gap of (1080 - 600) / 4 = 120; the first button's margin is the larger of 120 and
   * sideMargin, and the other two get 120.
   */
  public final void layoutAnimButtons() {
    // measure(0, 0) measures with unspecified constraints so the button reports its natural width
    // before any layout pass.
    $(R.id.btn_anim_in).measure(0, 0);
    int width = $(R.id.btn_anim_in).getMeasuredWidth();
    int spacing = Math.max(0, (screenWidth - width * 3) / 4);
    int margin = Math.max(spacing, sideMargin);

    LayoutParams params = (LayoutParams) $(R.id.btn_anim_in).getLayoutParams();
    params.setMargins(margin, 0, 0, 0);
    $(R.id.btn_anim_in).setLayoutParams(params);

    LayoutParams params1 = (LayoutParams) $(R.id.btn_anim_out).getLayoutParams();
    params1.setMargins(spacing, 0, 0, 0);
    $(R.id.btn_anim_out).setLayoutParams(params1);

    LayoutParams params2 = (LayoutParams) $(R.id.btn_anim_group).getLayoutParams();
    params2.setMargins(spacing, 0, 0, 0);
    $(R.id.btn_anim_group).setLayoutParams(params2);
  }

  public void updateAnimButtonIcon(boolean forward) {
    EditMenuItem animButton = (EditMenuItem) $(R.id.btn_anim);
    updateAnimIcon(animButton, forward);
  }

  /**
   * Folds menu types into shared category keys for expandedStates. Example: 57, 60, 4, 5, 58 and
   * 62 all give 12; 56 gives 2; 54 and 55 give 3; 61 gives 6; any other value, such as 1, is
   * returned unchanged.
   */
  public int getMenuCategory() {
    if (menuType != 57
            && menuType != 60
            && menuType != 4
            && menuType != 5
            && menuType != 58
            && menuType != 62) {
      if (menuType == 56) {
        return 2;
      } else if (menuType == 54 || menuType == 55) {
        return 3;
      } else {
        return menuType == 61 ? 6 : menuType;
      }
    } else {
      return 12;
    }
  }

  /**
   * Gives five audio buttons equal widths from the screen minus the fixed menu width. Example:
   * 1080 minus 180 gives 900, divided by 5 is 180 each.
   */
  public final void layoutAudioButtons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 5;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_audio_volume).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_audio_volume).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_audio_edit).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_audio_edit).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_audio_replace).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_audio_replace).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_audio_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_audio_delete).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_audio_copy).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_audio_copy).setLayoutParams(layout);
  }

  /**
   * Spaces two or three level-three buttons evenly. Example: width 1080 and item width 200 with
   * delete included give (1080 - 600) / 4 = 120; without it, (1080 - 400) / 3 = 226.
   */
  public final void layoutEditThreeButtons(boolean includeDelete) {
    int itemCount = includeDelete ? 3 : 2;
    $(R.id.btn_edit3).measure(0, 0);
    int itemWidth = $(R.id.btn_edit3).getMeasuredWidth();
    int spacing = Math.max(0, (screenWidth - itemWidth * itemCount) / (itemCount + 1));
    int margin = Math.max(spacing, sideMargin);

    LayoutParams params;

    if (includeDelete) {
      params = (LayoutParams) $(R.id.btn_edit3).getLayoutParams();
      params.setMargins(margin, 0, 0, 0);
      $(R.id.btn_edit3).setLayoutParams(params);

      params = (LayoutParams) $(R.id.btn_copy3).getLayoutParams();
      params.setMargins(spacing, 0, 0, 0);
      $(R.id.btn_copy3).setLayoutParams(params);
    } else {
      // Without delete, copy becomes the first button and takes the leading margin; edit3's layout
      // params are left as they were.
      params = (LayoutParams) $(R.id.btn_copy3).getLayoutParams();
      params.setMargins(margin, 0, 0, 0);
      $(R.id.btn_copy3).setLayoutParams(params);
    }

    // Delete always follows with the plain gap.
    params = (LayoutParams) $(R.id.btn_delete3).getLayoutParams();
    params.setMargins(spacing, 0, 0, 0);
    $(R.id.btn_delete3).setLayoutParams(params);
  }

  /**
   * Same icon rule as updateAnimButtonIcon, applied to the PIP anim button.
   */
  public void updatePipAnimIcon(boolean forward) {
    EditMenuItem animButton = (EditMenuItem) $(R.id.btn_pip_anim);
    updateAnimIcon(animButton, forward);
  }

  /**
   * Four level-three edit buttons share the screen width minus the menu width in equal slots.
   */
  public final void layoutEditButtons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 4;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_edit_rotate).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_edit_rotate).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_edit_mirror_h).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_edit_mirror_h).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_edit_mirror_v).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_edit_mirror_v).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_edit_crop).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_edit_crop).setLayoutParams(layout);
  }

  /**
   * Passes a tap to every handler in turn; each handler acts only on the ids it knows. A tap
   * within 200 ms of the previous dispatched one, or one arriving before setEditor, is dropped.
   */
  public void dispatchMenuClick(int viewId) {
    if (editor == null || System.currentTimeMillis() - lastClickTime < 200) {
      return;
    }

    // The handlers are independent if-chains, so an early return inside one, such as the canEdit
    // checks in handleMainClick, does not stop the rest or the timestamp update.
    handleMainClick(viewId);
    handleSoundClick(viewId);
    handleTextTabClick(viewId);
    handleNewPipTabOrEffect(viewId);
    handleNewPipClick(viewId);
    handleWatermarkClick(viewId);
    handleEditThreeClick(viewId);
    handleDoodleClick(viewId);
    handleNewMenuClick(viewId);
    handleSpeedClick(viewId);
    handleAnimClick(viewId);
    handleEffectClick(viewId);
    handleTextButtonClick(viewId);
    handleStickerClick(viewId);
    handleEffectsClick(viewId);
    handlePipButtonClick(viewId);
    handleFilter3Click(viewId);
    handleMosaicClick(viewId);

    // The time is taken after all handlers have run, so the 200 ms window starts when handling
    // finishes.
    lastClickTime = System.currentTimeMillis();
  }

  public int getMenuType() {
    return menuType;
  }

  /**
   * Three effect buttons share the screen width minus the menu width.
   */
  public final void layoutEffectButtons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 3;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_effects).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_effects).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_effect_edit).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_effect_edit).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_effect_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_effect_delete).setLayoutParams(layout);
  }

  /**
   * Buttons of the mosaic row; the watermark edit button shares onEdit with mosaic edit.
   */
  public final void handleMosaicClick(int viewId) {
    if (viewId == R.id.btn_mosaic_add) {
      editor.onMosaic();
    } else if (viewId == R.id.btn_mosaic_edit) {
      editor.onEdit();
    } else if (viewId == R.id.btn_watermark_edit) {
      editor.onEdit();
    } else if (viewId == R.id.btn_mosaic_copy) {
      editor.onMosaicCopy();
    } else if (viewId == R.id.btn_mosaic_delete) {
      editor.onDelete();
    }
  }

  /**
   * Exposes the main row keyframe button so callers can change its state directly.
   */
  public EditMenuItem getKeyframeButton() {
    return (EditMenuItem) findViewById(R.id.btn_keyframe);
  }

  /**
   * All three filter-row buttons get half of the screen width minus the menu width;
   * setFilter3Visible keeps only one of filter3 and adjust3 visible, so two buttons fill the row.
   */
  public final void layoutFilter3Buttons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 2;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_filter3_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_filter3_delete).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_filter3).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_filter3).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_adjust3).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_adjust3).setLayoutParams(layout);
  }

  /**
   * Maps an editor mode to a level-two menu type: 1 to 1, 4 to 2, 20 to 12, 3 to 3, 7 to 6. Any
   * other mode leaves menuType as it was.
   */
  public void selectMenuFromId(int editMode) {
    if (editMode == 1) {
      menuType = 1;
    } else if (editMode == 4) {
      menuType = 2;
    } else if (editMode == 20) {
      menuType = 12;
    } else if (editMode == 3) {
      menuType = 3;
    } else if (editMode == 7) {
      menuType = 6;
    }

    // Always applied at level two with animation, so it also takes the row back from level three
    // or four.
    applyMenuSelection(menuType, 2, true);
  }

  public EditMenuItem getPipKeyframeButton() {
    return (EditMenuItem) findViewById(R.id.btn_pip_keyframe);
  }

  /**
   * Four-slot mosaic layout with add and edit visible; layoutMosaicCopyButtons is the two-slot
   * variant for the same row.
   */
  public final void layoutMosaicButtons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 4;

    $(R.id.btn_mosaic_edit).setVisibility(View.VISIBLE);
    $(R.id.fl_mosaic_add).setVisibility(View.VISIBLE);
    $(R.id.btn_watermark_edit).setVisibility(View.GONE);

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.fl_mosaic_add).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.fl_mosaic_add).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_mosaic_edit).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_mosaic_edit).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_mosaic_copy).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_mosaic_copy).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_mosaic_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_mosaic_delete).setLayoutParams(layout);
  }

  /**
   * Re-checks the extract-music red dot under key 4, the key cleared when that button is tapped.
   */
  public void showExtractMusicRed() {
    EditMenuItem extractBtn = (EditMenuItem) $(R.id.btn_extract_music);
    extractBtn.checkShowNewRed(4);
  }

  /**
   * Shrinks the center line, then re-syncs the level-two row without animation: it stays shifted
   * when the category is expanded and the editor has items, and is moved back otherwise.
   */
  public void collapseLevelTwo() {
    setCenterLineHeight(0.65f);
    toggleLevelTwo(false, isLevelTwoExpanded());
  }

  /**
   * One listener shared by all four slide images; onSlideButtonClick tells them apart by id.
   */
  public OnClickListener createSlideClickListener() {
    return v -> {
      onSlideButtonClick(v);
    };
  }

  /**
   * Returns the side stored while the frame is visible; otherwise it recomputes, which also resets
   * the enabled state of the slide images.
   */
  public SlideShow getSlideState(TimeDataInfo data) {
    if (slideFrame.getVisibility() == View.VISIBLE && slideFrame.getTag() != null) {
      return (SlideShow) slideFrame.getTag();
    } else {
      return computeSlideShow(data);
    }
  }

  public void setPipAlphaText(int alpha) {

    ((TextView) $(R.id.tv_pip_alpha)).setText(String.valueOf(alpha));
  }

  public EditMenuItem getStickerKeyframeButton() {
    return (EditMenuItem) findViewById(R.id.btn_sticker_keyframe);
  }

  /**
   * Two speed buttons with three equal gaps. Example: width 1080 and item width 300 give (1080 -
   * 600) / 3 = 160.
   */
  public final void layoutSpeedButtons() {
    $(R.id.btn_speed_conventional).measure(0, 0);
    int itemWidth = $(R.id.btn_speed_conventional).getMeasuredWidth();
    int spacing = Math.max(0, (this.screenWidth - itemWidth * 2) / 3);
    int margin = Math.max(spacing, this.sideMargin);
    final LayoutParams layoutParams = (LayoutParams) this.$(R.id.btn_speed_conventional).getLayoutParams();
    layoutParams.setMargins(margin, 0, 0, 0);
    this.$(R.id.btn_speed_conventional).setLayoutParams(layoutParams);
    final LayoutParams layoutParams2 = (LayoutParams) this.$(R.id.btn_speed_curve).getLayoutParams();
    layoutParams2.setMargins(spacing, 0, 0, 0);
    this.$(R.id.btn_speed_curve).setLayoutParams(layoutParams2);
  }

  /**
   * Returns expand unchanged. With animate it delegates to expandLevel or collapseLevel, which
   * carry their own guards; without it the row jumps straight to the shifted or unshifted position
   * and expandedStates is updated to match.
   */
  public boolean toggleLevelTwo(boolean animate, boolean expand) {
    if (expand) {
      if (animate) {
        this.expandLevel(this.getMenuType());
      } else {
        // The visible cancel icon marks the already-shifted state, so repeated calls do nothing.
        if (this.cancelLevelTwo.getVisibility() != View.VISIBLE) {
          this.expandedStates.put(this.getMenuCategory(), true);
          this.levelTwoScroll.setTranslationX((float) (DisplayUtil.getScreenWidth() * -1));
          this.cancelLevelTwo.setAlpha(1.0f);
          this.cancelLevelTwo.animate().rotation(90.0f);
          this.cancelLevelTwo.setVisibility(View.VISIBLE);
        }
      }

      return true;
    } else {
      if (animate) {
        this.collapseLevel(this.getMenuType());
      } else {
        // A zero translation marks the unshifted state, so repeated calls do nothing.
        if (levelTwoScroll.getTranslationX() != 0) {
          this.expandedStates.remove(this.getMenuCategory());
          this.cancelLevelTwo.setVisibility(View.GONE);
          this.cancelLevelTwo.animate().rotation(45.0f);
          levelTwoScroll.setTranslationX(0.0f);
        }
      }

      return false;
    }
  }

  /**
   * Shows the selected sound's mix factor; without a selected sound the label keeps its old text.
   */
  public void updateAudioVolumeText() {
    SoundInfo selectedSound = timelineHost.getSoundInfo2();
    if (selectedSound != null) {
      ((TextView) $(R.id.tv_audio_volume)).setText(String.valueOf(selectedSound.getMixFactor()));
    }
  }

  public EditMenuItem getTextKeyframeButton() {
    return (EditMenuItem) findViewById(R.id.btn_text_keyframe);
  }

  /**
   * Two-slot variant of the mosaic row: add and both edit buttons are hidden, leaving copy and
   * delete.
   */
  public final void layoutMosaicCopyButtons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 2;

    $(R.id.fl_mosaic_add).setVisibility(View.GONE);
    $(R.id.btn_mosaic_edit).setVisibility(View.GONE);
    $(R.id.btn_watermark_edit).setVisibility(View.GONE);

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_mosaic_copy).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_mosaic_copy).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_mosaic_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_mosaic_delete).setLayoutParams(layout);
  }

  /**
   * Defers the strip resize by 250 ms, letting running level animations start first;
   * updateMenuScrollLayout checks the activity again when it runs.
   */
  public final void scheduleMenuLayout(boolean isCollage) {
    if (menuScroll == null) {
      return;
    }
    menuScroll.postDelayed(() -> {
      updateMenuScrollLayout(isCollage);
    }, 250);
  }

  /**
   * Shifts the level-two row off to the left and shows the cancel icon, rotated to 90 degrees.
   * Skipped while the menu container shows level three or four, when the key is already present,
   * or for any value other than 2, 12, 3 or 6.
   */
  public void expandLevel(final Integer menuType) {
    if (this.isLevelTwoVisible()) {
      return;
    }

    if (this.expandedStates.get(menuType) != null) {
      return;
    }

    if (menuType != 2 && menuType != 12 && menuType != 3 && menuType != 6) {
      return;
    }

    // Expanding uses the non-collage strip size, the opposite of collapseLevel.
    scheduleMenuLayout(false);

    setCenterLineHeight(1f);

    this.cancelLevelTwo.setVisibility(View.VISIBLE);
    AnimatorUtils.fadeIn(this.cancelLevelTwo, 200L, null, 1.0f);
    // The cancel icon turns from its resting 45 degrees to 90, and collapseLevel turns it back.
    this.cancelLevelTwo.animate().setDuration(300L).rotation(90.0f);
    this.expandedStates.put(menuType, true);

    DecelerateInterpolator decInterpolator = null;
    if (Build.VERSION.SDK_INT >= 22) {
      decInterpolator = new DecelerateInterpolator();
    }

    // The row slides one full screen width to the left over 450 ms; the decelerate interpolator is
    // passed only on API 22 and above, and null otherwise.
    AnimatorUtils.translateX(this.levelTwoScroll, 450L, null, decInterpolator, (float) (-DisplayUtil.getScreenWidth()));
    AnimatorUtils.fadeIn(this.levelTwoScroll, 300L, null, 0.0f);
  }

  /**
   * Adjusts the edit row's margins for the scene, then refreshes its buttons after a delay: 250 ms
   * for the isSplitMenu layout and 100 ms otherwise.
   */
  public void updateMenuForScene(boolean menuEnabled, Scene scene, boolean isVideo, boolean isProtected,
                                 boolean isBackgroundTrack) {
    if (getSafeActivity() == null || getSafeActivity().isDestroyed()) {
      return;
    }

    // isSplitMenu is captured here, so the delayed button refresh uses the value at call time even
    // if menuType changes before it runs.
    boolean isSplitMenu = menuType == 53;

    // For the isSplitMenu layout with non-video media, the edit row is moved down by a top margin,
    // which makes updateMenuButtons show the keyframe button, and level three is selected.
    if (isSplitMenu && !isVideo) {
      ((MarginLayoutParams) editMenuLayout.getLayoutParams()).bottomMargin = 0;
      ((MarginLayoutParams) editMenuLayout.getLayoutParams()).topMargin =
          getResources().getDimensionPixelOffset(R.dimen.bottom_two_menu_height_preview_padding);
      selectMenuTypeWithLevel(53, 3);
    } else if (!isSplitMenu) {
      // Outside the isSplitMenu layout, style and keyframe are hidden at once and the margin moves
      // to the bottom; with isSplitMenu and video media the margins are left as they were.
      $(R.id.btn_style).setVisibility(View.GONE);
      $(R.id.btn_keyframe).setVisibility(View.GONE);
      ((MarginLayoutParams) editMenuLayout.getLayoutParams()).topMargin = 0;
      ((MarginLayoutParams) editMenuLayout.getLayoutParams()).bottomMargin =
          getResources().getDimensionPixelOffset(R.dimen.bottom_two_menu_height_preview_padding);
    }

    // The freeze and mask items are found here and passed to the delayed update, which repeats the
    // same red-dot checks.
    EditMenuItem freezeButton = (EditMenuItem) $(R.id.btn_freeze);
    freezeButton.checkShowNewRed(37);
    EditMenuItem maskButton = (EditMenuItem) $(R.id.btn_mask);
    maskButton.checkShowNewRed(40);

    secondLevelLayout.postDelayed(() -> {
      updateMenuButtons(scene, menuEnabled, isSplitMenu, isProtected, freezeButton, maskButton, isBackgroundTrack);
    }, isSplitMenu ? 250 : 100);
  }

  /**
   * Hides the slide frame and resets the host; does nothing when the frame is already gone.
   */
  public void hideSlideFrame() {
    if (slideFrame.getVisibility() == View.GONE) {
      return;
    }
    // Clearing the tag makes getSlideState recompute instead of reporting the old side.
    slideFrame.setTag(null);
    timelineHost.onReset();
    // The frame is set to GONE only when the 200 ms animation ends, so isSlideShowing stays true
    // until then.
    AnimatorUtils.fadeIn(slideFrame, 200L, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        slideFrame.setVisibility(View.GONE);
      }
    }, 0.0f);
  }

  /**
   * Sets the main row's alpha label; callers pass the percentage.
   */
  public void setAlphaText(int alpha) {
    ((TextView) $(R.id.tv_alpha)).setText(String.valueOf(alpha));
  }

  /**
   * Checks the cutout button 300 ms later, after the play position has settled.
   */
  public void schedulePipCutoutCheck() {
    if (pipCutoutButton != null) {
      pipCutoutButton.postDelayed(() -> updatePipCutoutEnabled(), 300);
    }
  }

  /**
   * Sizes every row once from screenWidth; run from onCreateView after initView.
   */
  public final void layoutMenuButtons() {
    layoutMusicButtons();
    layoutTabRow();
    layoutStickerButtons();
    layoutTabButtons();
    layoutWatermarkButtons();
    layoutDoodleButtons();
    layoutFilterButtons();
    layoutSpeedButtons();
    layoutAnimButtons();
    layoutEditButtons();
    layoutEffectButtons();
    layoutAudioButtons();
    layoutEditThreeButtons(true);
    layoutFilter3Buttons();
  }

  /**
   * Four music buttons each get a quarter of the full screen width; unlike most rows, no menu
   * width is subtracted.
   */
  public final void layoutMusicButtons() {
    showExtractMusicRed();
    int slotWidth = (screenWidth - 0) / 4;
    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_music).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_music).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_audio).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_audio).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_sound_effects).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_sound_effects).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_extract_music).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_extract_music).setLayoutParams(layout);
  }

  /**
   * Shows the selected PIP item's mix factor; a missing item or media object leaves the old text.
   */
  public void updatePipVolumeText() {
    CollageInfo selectedPip = timelineHost.getCollageInfo2();
    if (selectedPip != null && selectedPip.getMediaObject() != null) {
      ((TextView) $(R.id.tv_pip_volume)).setText(String.valueOf(selectedPip.getMediaObject().getMixFactor()));
    }
  }

  /**
   * True only when the current category has an expandedStates entry and the editor reports at
   * least one item.
   */
  public final boolean isLevelTwoExpanded() {
    if (this.expandedStates.get(this.getMenuCategory()) == null) {
      return false;
    } else {
      return this.editor.getItemCount() >= 1;
    }
  }

  /**
   * Two doodle buttons share the screen width minus the menu width.
   */
  public final void layoutDoodleButtons() {
    int menuWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - menuWidth) / 2;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_doodle_copy).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_doodle_copy).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_doodle_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_doodle_delete).setLayoutParams(layout);
  }

  /**
   * True when the editor reports at least one item.
   */
  public boolean hasMultipleItems() {
    return this.editor.getItemCount() >= 1;
  }

  /**
   * Six level-two tab buttons each get a sixth of the full screen width.
   */
  public final void layoutTabButtons() {
    int slotWidth = (screenWidth + 0) / 6;
    LayoutParams layout;

    layout = (LayoutParams) $(R.id.rb_effect).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.rb_effect).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_transition).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_transition).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_chroma).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_chroma).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_new_pip).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_new_pip).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_osd).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_osd).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.fl_new_watermark).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.fl_new_watermark).setLayoutParams(layout);
  }

  /**
   * Shows the slide frame only when the item earns a side; a NOT result leaves the frame and the
   * selection as they were.
   */
  public void updateSlideForInfo(TimeDataInfo data) {
    SlideShow slideState = computeSlideShow(data);
    if (SlideShow.NOT != slideState) {
      showSlideForInfo(data);
    }
  }

  /**
   * True while ll_menu is visible at level three or four; expandLevel and collapseLevel use it to
   * skip level-two changes during those levels.
   */
  public boolean isLevelTwoVisible() {
    if (getActivity() == null || getActivity().isDestroyed()) {
      return false;
    } else {
      if (menuContainer == null) {
        menuContainer = getActivity().findViewById(R.id.ll_menu);
      }

      if (menuContainer == null) {
        return false;
      } else {
        return menuContainer.getVisibility() == View.VISIBLE && menuLevel > 2;
      }
    }
  }

  /**
   * Three filter-row buttons each get a third of the full screen width.
   */
  public final void layoutFilterButtons() {
    int slotWidth = (screenWidth + 0) / 3;
    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_new_filter).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_new_filter).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_macaron_style).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_macaron_style).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_new_adjust).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_new_adjust).setLayoutParams(layout);
  }

  /**
   * Chooses the slide frame side for an item from the play position and sets which of the four
   * slide images are enabled. Positions past the item's midpoint give RIGHT, others LEFT, and a
   * null item or one of the listed types gives NOT.
   */
  public SlideShow computeSlideShow(TimeDataInfo timeDataInfo) {
    // Every image starts enabled, so each call replaces the state left by the previous one.
    slideRightImage.setEnabled(true);
    slideEndImage.setEnabled(true);
    slideStartImage.setEnabled(true);
    slideLeftImage.setEnabled(true);
    // Item types 5, 4, 34, 32 and 33 never get the slide frame.
    if (timeDataInfo != null && timeDataInfo.getType() != 5 && timeDataInfo.getType() != 4) {
      if (timeDataInfo.getType() != 34 && timeDataInfo.getType() != 32 && timeDataInfo.getType() != 33) {
        // Here setPlayButtonState(true) supplies the current position, while the slide clicks pass
        // false.
        long currentTime = timelineHost.setPlayButtonState(true);
        float duration = 0.0f;
        // Example: start 1000 and end 5000 give a midpoint of 1000 + 4000 / 2 = 3000.
        long middleTime = timeDataInfo.getTimelineStart() + (timeDataInfo.getTimelineEnd() - timeDataInfo.getTimelineStart()) / 2;
        // The start and end buttons are disabled when the position lies outside the item,
        // whichever side is chosen.
        if (currentTime < timeDataInfo.getTimelineStart() || currentTime > timeDataInfo.getTimelineEnd()) {
          slideEndImage.setEnabled(false);
          slideStartImage.setEnabled(false);
        }

        // duration stays 0 without an ending; otherwise it is the ending's duration plus the
        // timeline's duration.
        if (timelineHost.getEnding() != null) {
          duration = timelineHost.getEnding().getDuration()
              + timelineHost.getDuration();
        }

        // Only while a side is already stored: the left button needs a start other than 0 and the
        // right button an end other than duration.
        if (slideFrame.getTag() != null) {
          slideLeftImage.setEnabled(timeDataInfo.getTimelineStart() != 0);
          slideRightImage.setEnabled(timeDataInfo.getTimelineEnd() != duration);
        }

        // While the "key_is_show_slide_menu_tip" flag is true (its default), RIGHT is chosen
        // whatever the position; this method never clears the flag.
        boolean showTip = ConfigMng.getInstance().getBoolean("key_is_show_slide_menu_tip", true);
        // Example: with a midpoint of 3000 and the tip flag false, position 4000 gives RIGHT and
        // 2000 gives LEFT.
        if (currentTime > middleTime || showTip) {
          if (timeDataInfo.getTimelineEnd() == timelineHost.getDuration()) {
            slideRightImage.setEnabled(false);
          }

          if (currentTime == duration && timeDataInfo.getTimelineEnd() == duration) {
            slideEndImage.setEnabled(false);
          }

          if (currentTime == 0L && timeDataInfo.getTimelineStart() == 0) {
            slideEndImage.setEnabled(false);
          }

          // The end button needs the position strictly inside the item; a position of exactly 5000
          // on an item ending at 5000 disables it.
          if (currentTime <= timeDataInfo.getTimelineStart() || currentTime >= timeDataInfo.getTimelineEnd()) {
            slideEndImage.setEnabled(false);
          }

          return SlideShow.RIGHT;
        } else if (currentTime <= middleTime) {
          if (timeDataInfo.getTimelineStart() == 0) {
            slideLeftImage.setEnabled(false);
          }

          if (currentTime == duration && timeDataInfo.getTimelineEnd() == duration) {
            slideStartImage.setEnabled(false);
          }

          if (currentTime == 0L && timeDataInfo.getTimelineStart() == 0) {
            slideStartImage.setEnabled(false);
          }

          if (currentTime <= timeDataInfo.getTimelineStart() || currentTime >= timeDataInfo.getTimelineEnd()) {
            slideStartImage.setEnabled(false);
          }

          return SlideShow.LEFT;
        } else {
          return SlideShow.NOT;
        }
      } else {
        return SlideShow.NOT;
      }
    } else {
      return SlideShow.NOT;
    }
  }

  /**
   * Finds the views this class drives. The center line, menu strip, preview and slide frame belong
   * to the activity, and the rows to the fragment root, so it needs mRoot inflated and the
   * activity attached.
   */
  public final void initView() {
    if (getSafeActivity() != null) {
      centerLine = (CenterlineView) getSafeActivity().findViewById(R.id.center_line);
      menuScroll = (ReboundHScrollView) getSafeActivity().findViewById(R.id.hsv_menu);
      thumbnailLayout = (EditZoomRelativeLayout) getSafeActivity().findViewById(R.id.rl_thumbnail);
    }

    // The two scroll views hold level two and levels three and four; refreshMenuLayout fades
    // between them.
    levelTwoScroll = (HorizontalScrollView) this.$(R.id.hsv_level_two);
    levelThreeScroll = (HorizontalScrollView) this.$(R.id.hsv_level_three);
    threeLineView = this.$(R.id.view_three_line);
    cancelLevelTwo = (ImageView) this.$(R.id.rb_cancel_2);
    // 45 degrees is the cancel icon's resting angle; the expanded state turns it to 90.
    cancelLevelTwo.animate().rotation(45.0f);
    cancelLevelThree = (ImageView) this.$(R.id.rb_cancel_3);
    cancelLevelFour = (ImageView) this.$(R.id.rb_cancel_4);
    secondLevelLayout = (LinearLayout) this.$(R.id.ll_second_level);
    editMenuLayout = (LinearLayout) this.$(R.id.ll_menu_edit);
    audioMenuLayout = (LinearLayout) this.$(R.id.ll_menu_audio);
    textStickerMenuLayout = (LinearLayout) this.$(R.id.ll_menu_text_sticker);
    effectMenuLayout = (LinearLayout) this.$(R.id.ll_menu_effect);
    filterMenuLayout = (LinearLayout) this.$(R.id.ll_menu_filter);
    watermarkMenuLayout = (LinearLayout) this.$(R.id.ll_menu_watermark);
    LinearLayout levelThreeContainer = (LinearLayout) this.$(R.id.ll_three_levels);
    speedMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_speed);
    animMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_anim);
    editMenuLayout3 = (LinearLayout) this.$(R.id.ll_menu3_edit);
    textMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_text);
    stickerMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_sticker);
    doodleMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_doodle);
    audioMenuLayout3 = (LinearLayout) this.$(R.id.ll_menu3_audio);
    deleteCopyMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_del_copy);
    mosaicMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_mosaic);
    pipMenuLayout = (LinearLayout) this.$(R.id.ll_menu3_pip);
    effectMenuLayout3 = (LinearLayout) this.$(R.id.ll_menu3_effect);
    filter3MenuLayout = (LinearLayout) this.$(R.id.ll_menu3_filter);
    pipCutoutButton = this.$(R.id.btn_pip_cutout);
    AppCompatActivity activity = this.getSafeActivity();
    // Slide views are fetched only when the activity is available; without them, the slide methods
    // that read these fields cannot run.
    if (activity != null) {
      OnClickListener slideClickListener = this.createSlideClickListener();
      slideFrame = (FrameLayout) activity.findViewById(R.id.fl_slide);
      slideLeftLayout = (LinearLayout) activity.findViewById(R.id.ll_slide_left);
      slideRightLayout = (LinearLayout) activity.findViewById(R.id.ll_slide_right);
      slideLeftImage = (ImageView) activity.findViewById(R.id.iv_slide_left);
      slideRightImage = (ImageView) activity.findViewById(R.id.iv_slide_right);
      slideStartImage = (ImageView) activity.findViewById(R.id.iv_slide_start_current);
      slideEndImage = (ImageView) activity.findViewById(R.id.iv_slide_end_current);
      slideEndImage.setOnClickListener(slideClickListener);
      slideStartImage.setOnClickListener(slideClickListener);
      slideLeftImage.setOnClickListener(slideClickListener);
      slideRightImage.setOnClickListener(slideClickListener);
    }

    // The fragment itself handles the cancel icons through onClick.
    cancelLevelTwo.setOnClickListener(this);
    cancelLevelThree.setOnClickListener(this);
    cancelLevelFour.setOnClickListener(this);
    setupMenuButtonListeners();
  }

  /**
   * Four sticker buttons share the screen width minus the menu width.
   */
  public final void layoutStickerButtons() {
    int itemWidth = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
    int slotWidth = (screenWidth - itemWidth) / 4;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.btn_sticker).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_sticker).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_sticker_keyframe).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_sticker_keyframe).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_sticker_edit).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_sticker_edit).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_sticker_delete).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_sticker_delete).setLayoutParams(layout);
  }

  public void showStickerRed() {
    $(R.id.iv_sticker_red).setVisibility(View.VISIBLE);
  }

  /**
   * Splits the full width into 5 slots when SpeechTextManager.isSpeechDisabled() is true and 4
   * otherwise; the extra slot is for the identify button, shown only in that case. Example: 1080 /
   * 5 = 216 or 1080 / 4 = 270.
   */
  public final void layoutTabRow() {
    int tabCount = SpeechTextManager.isSpeechDisabled() ? 5 : 4;

    $(R.id.rl_back).measure(0, 0);

    int slotWidth = (screenWidth - 0) / tabCount;

    LayoutParams layout;

    layout = (LayoutParams) $(R.id.rb_text).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.rb_text).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.rb_sticker).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.rb_sticker).setLayoutParams(layout);

    layout = (LayoutParams) $(R.id.btn_batch_word).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_batch_word).setLayoutParams(layout);

    // When the identify button is hidden, the recording button is hidden too; when it shows, the
    // recording button's visibility is left as it was.
    if (SpeechTextManager.isSpeechDisabled()) {
      $(R.id.btn_identify_txt).setVisibility(View.VISIBLE);
      layout = (LayoutParams) $(R.id.btn_identify_txt).getLayoutParams();
      layout.width = slotWidth;
      $(R.id.btn_identify_txt).setLayoutParams(layout);
    } else {
      $(R.id.btn_identify_txt).setVisibility(View.GONE);
      $(R.id.btn_recording_txt).setVisibility(View.GONE);
    }

    layout = (LayoutParams) $(R.id.btn_doodle).getLayoutParams();
    layout.width = slotWidth;
    $(R.id.btn_doodle).setLayoutParams(layout);
  }

  /**
   * Three watermark buttons with four equal gaps, the first one no narrower than sideMargin.
   */
  public final void layoutWatermarkButtons() {
    $(R.id.btn_add_watermark).measure(0, 0);
    int buttonWidth = $(R.id.btn_add_watermark).getMeasuredWidth();

    int spacing = Math.max(0, (screenWidth - buttonWidth * 3) / 4);
    int margin = Math.max(spacing, sideMargin);
    LayoutParams params;

    params = (LayoutParams) $(R.id.btn_add_watermark).getLayoutParams();
    params.setMargins(margin, 0, 0, 0);
    $(R.id.btn_add_watermark).setLayoutParams(params);

    params = (LayoutParams) $(R.id.btn_mosaic).getLayoutParams();
    params.setMargins(spacing, 0, 0, 0);
    $(R.id.btn_mosaic).setLayoutParams(params);

    params = (LayoutParams) $(R.id.btn_watermark).getLayoutParams();
    params.setMargins(spacing, 0, 0, 0);
    $(R.id.btn_watermark).setLayoutParams(params);
  }

  /**
   * Shows the mix factor of the scene's first media object on the main row's volume label.
   */
  public void setVolumeText(Scene scene) {
    ((TextView) $(R.id.tv_volume)).setText(String.valueOf(scene.firstMediaObject().getMixFactor()));
  }

  /**
   * Returns from level four to level three. Types 51, 52, 53 and 70 reached from the PIP row are
   * mapped back to 60 so refreshMenuLayout shows the PIP row again; any other type is kept.
   */
  public final void resetToLevelThree() {
    menuLevel = 3;
    cancelLevelThree.setVisibility(View.VISIBLE);
    cancelLevelFour.setVisibility(View.GONE);

    if (menuType == 51
        || menuType == 52
        || menuType == 53
        || menuType == 70) {
      menuType = 60;
    }

    refreshMenuLayout();
  }

  /**
   * Slides the ll_menu container in (expand) or out, then runs onComplete. When the container's
   * selected flag already matches the request, onComplete runs at once and only the padding
   * changes; otherwise the flag flips and the animation runs first.
   */
  public final void animateLevel(boolean expand, Runnable onComplete) {
    // Looked up through getActivity(), so this must run while the fragment is attached.
    if (menuContainer == null) {
      menuContainer = getActivity().findViewById(R.id.ll_menu);
    }

    // The distance counts the bottom margin plus bottom padding; expanding comes to rest at this
    // offset.
    int bottomMargin =
        ((MarginLayoutParams) menuContainer.getLayoutParams()).bottomMargin + menuContainer.getPaddingBottom();

    // The interpolator is used only on API 22 and above; null is passed below that.
    AccelerateDecelerateInterpolator interpolator =
        Build.VERSION.SDK_INT >= 22 ? new AccelerateDecelerateInterpolator() : null;

    if (expand) {
      // 展开三级菜单
      if (menuContainer.isSelected()) {
        // Already expanded: the callback runs immediately, and the level-two layout is padded by
        // the menu width.
        onComplete.run();
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
        secondLevelLayout.setPadding(paddingLeft, 0, 0, 0);
      } else {
        // The flag is set before the animation starts, so a second expand during the animation
        // takes the immediate path.
        menuContainer.setSelected(true);
        AnimatorUtils.fadeIn(menuContainer, 200L, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator a) {
            super.onAnimationEnd(a);
            // After the 200 ms animation, the container is placed a full height below its rest
            // offset before sliding back up.
            menuContainer.setTranslationY((float) (bottomMargin + menuContainer.getHeight()));
            // A 90 ms pause follows before onComplete runs and the container slides up over 180
            // ms, coming to rest at the bottom margin offset.
            menuContainer.postDelayed(() -> {
              onComplete.run();
              // The delayed step checks the activity again, since it may have been destroyed
              // during the 290 ms of animation.
              if (getSafeActivity() != null && !getSafeActivity().isDestroyed()) {
                int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.bottom_menu_width);
                secondLevelLayout.setPadding(paddingLeft, 0, 0, 0);
                menuContainer.setAlpha(1.0f);
                AnimatorUtils.translateYSimple(menuContainer, 180L, interpolator, expand ? (float) bottomMargin : 0.0f);
              }
            }, 90);
          }
        }, 0.0f);
      }
    } else {
      // 收起三级菜单
      if (!menuContainer.isSelected()) {
        // Already collapsed: the callback runs and the padding is cleared at once.
        onComplete.run();
        secondLevelLayout.setPadding(0, 0, 0, 0);
      } else {
        // Clearing the flag first makes a repeated collapse take the immediate path.
        menuContainer.setSelected(false);
        AnimatorUtils.translateY(menuContainer, 180L, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator a) {
            super.onAnimationEnd(a);
            // After the 180 ms slide down, the callback runs, the container is reset to no
            // translation with alpha 0, and then faded back over 250 ms.
            onComplete.run();
            menuContainer.setAlpha(0.0f);
            menuContainer.setTranslationY(0.0f);
            secondLevelLayout.setPadding(0, 0, 0, 0);
            AnimatorUtils.fadeIn(menuContainer, 250L, null, 1.0f);
          }
        }, interpolator, bottomMargin + menuContainer.getHeight());
      }
    }
  }

  /**
   * Re-selects the level-two menu for the editor's current mode through selectMenuFromId.
   */
  public void restoreMenuType() {
    selectMenuFromId(editor.getMenuMode());
  }

  /**
   * Every click handler calls into this editor; until it is set, dispatchMenuClick and onClick
   * ignore taps.
   */
  public void setEditor(MenuEditor editor) {
    this.editor = editor;
  }

  /**
   * The three level-three animation buttons.
   */
  public final void handleAnimClick(int viewId) {
    if (viewId == R.id.btn_anim_in) {
      editor.onAnimIn();
    } else if (viewId == R.id.btn_anim_out) {
      editor.onAnimOut();
    } else if (viewId == R.id.btn_anim_group) {
      editor.onAnimGroup();
    }
  }

  /**
   * Reverses expandLevel: slides the level-two row back to 0 over 300 ms and turns the cancel icon
   * back to 45 degrees. Uses the same guards, but requires the key to be present.
   */
  public void collapseLevel(final Integer menuType) {
    if (this.isLevelTwoVisible()) {
      return;
    }
    if (this.expandedStates.get(menuType) == null) {
      return;
    }
    if (menuType != 2 && menuType != 12 && menuType != 3 && menuType != 6) {
      return;
    }

    scheduleMenuLayout(true);

    setCenterLineHeight(0.65f);
    this.expandedStates.remove(menuType);
    this.cancelLevelTwo.animate().setDuration(300L).rotation(45.0f);
    // The icon is hidden at the end only if the key is still absent, so an expand that starts
    // within the 200 ms keeps it visible.
    AnimatorUtils.fadeIn(this.cancelLevelTwo, 200L, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        if (EditMenuFragment.this.expandedStates.get(menuType) == null) {
          EditMenuFragment.this.cancelLevelTwo.setVisibility(View.GONE);
        }
      }
    }, 0.0f);
    DecelerateInterpolator decInterpolator = null;
    if (Build.VERSION.SDK_INT >= 22) {
      decInterpolator = new DecelerateInterpolator();
    }

    AnimatorUtils.translateX(this.levelTwoScroll, 300L, null, decInterpolator, 0.0f);
    AnimatorUtils.fadeIn(this.levelTwoScroll, 250L, null, 1.0f);
  }

  /**
   * The host context must implement EditorView; the cast fails otherwise.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.timelineHost = (EditorView) context;
  }

  /**
   * Closes level three or four through the matching cancel icon and returns -1 whatever the level;
   * at level two it only returns -1.
   */
  @Override
  public int onBackPressed() {
    if (menuLevel == 3) {
      onClick(cancelLevelThree);
    } else if (menuLevel == 4) {
      onClick(cancelLevelFour);
    }
    return -1;
  }

  /**
   * Handles the three cancel icons: level two collapses the row, level three slides the container
   * out and then tells the editor, level four steps back to level three.
   */
  @Override
  public void onClick(View v) {
    if (editor == null) {
      return;
    }

    int id = v.getId();
    if (id == R.id.rb_cancel_2) {
      this.collapseLevel(this.getMenuType());
    } else if (id == R.id.rb_cancel_3) {
      animateLevel(false, () -> notifyLevelThreeClosed());
    } else if (id == R.id.rb_cancel_4) {
      // The menu is reset to level three before the editor is told, so the editor sees the
      // restored type.
      resetToLevelThree();
      editor.onCancelLevelFour();
    }
  }

  /**
   * Builds the menu: reads metrics, finds views, sizes every row, applies the stored type and
   * level, then registers for position updates. Values stored earlier through setMenuState or
   * applyMenuSelection are applied here.
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    mRoot = inflater.inflate(R.layout.fragment_menu_edit, container, false);

    // Both values must be set before layoutMenuButtons, which divides screenWidth and compares
    // against sideMargin.
    sideMargin = CoreUtils.dpToPx( 40.0f);
    screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;

    initView();

    layoutMenuButtons();
    selectMenuTypeWithLevel(this.menuType, this.menuLevel);
    if (timelineHost != null) {
      timelineHost.registerPositionListener(this);
    }
    return this.mRoot;
  }

  /**
   * Matches the registration in onCreateView so the host stops calling this fragment once it is
   * destroyed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (timelineHost != null) {
      timelineHost.unregisterPositionListener(this);
    }
  }

  /**
   * On each position update, in edit modes 5 and 20, enables the PIP up and down buttons when
   * CollageUtils.hasNeighbor reports a neighbor in that direction, and the level button when the
   * position is inside the current item. Always returns true.
   */
  @Override
  public boolean onGetPosition(int curTime, boolean isPlay) {
    if (this.timelineHost == null) {
      return true;
    }
    int timeType = this.timelineHost.getTimeline().getEditMode();
    if (timeType == 5 || timeType == 20) {
      CollageInfo collageInfo = this.editor.getCurrentCollage();
      if (collageInfo != null) {
        this.$(R.id.btn_pip_up).setEnabled(CollageUtils.hasNeighbor(curTime,
            this.timelineHost.getTimeline().getCollages(), collageInfo, true));
        this.$(R.id.btn_pip_down).setEnabled(CollageUtils.hasNeighbor(curTime,
            this.timelineHost.getTimeline().getCollages(), collageInfo, false));
        if (collageInfo != null) {
          // Strictly inside: at exactly the item's start or end the level button is disabled.
          // Example: an item from 1000 to 4000 enables it at 2500 but not at 1000.
          if (collageInfo.getStart() < curTime && collageInfo.getEnd() > curTime) {
            this.$(R.id.btn_pip_level).setEnabled(true);
          } else {
            this.$(R.id.btn_pip_level).setEnabled(false);
          }
        }
      }
      // The PIP mask red dot is re-checked under key 41 on every update in these modes, even
      // without a current item.
      final EditMenuItem editMenuItem = (EditMenuItem) this.$(R.id.btn_pip_mask);
      editMenuItem.checkShowNewRed(41);
    }
    return true;
  }

  @Override
  public void onPlayerCompletion() {
  }

  /**
   * Handles the level-two audio row and the level-three audio row.
   */
  public final void handleSoundClick(int viewId) {
    if (viewId == R.id.btn_sound_effects) {
      editor.onSoundEffects();
    } else if (viewId == R.id.btn_voice_volume) {
      editor.onVolume();
    } else if (viewId == R.id.btn_music) {
      // Tapping music clears its marker and saves the flag as false, so updateMenuButtons keeps
      // the marker hidden from then on.
      if ($(R.id.iv_music_many).getVisibility() == View.VISIBLE) {
        $(R.id.iv_music_many).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_music_is_show_sub", false);
        ConfigMng.getInstance().commit();
      }
      editor.onMusic();
    } else if (viewId == R.id.btn_kadian) {
      editor.onBeatPoint();
    } else if (viewId == R.id.btn_extract_music) {
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_extract_music);
      editMenuItem.setRedVisibility(View.GONE, 4);
      editor.onExtractMusic();
    } else if (viewId == R.id.btn_sound_changer) {
      editor.onVoiceChange();
    } else if (viewId == R.id.btn_audio) {
      editor.onRecordAudio();
    } else if (viewId == R.id.btn_audio_volume) {
      editor.onVolume();
    } else if (viewId == R.id.btn_audio_replace) {
      editor.onAudioReplace();
    } else if (viewId == R.id.btn_audio_edit) {
      editor.onAudioEdit();
    } else if (viewId == R.id.btn_audio_dilute) {
      editor.onAudioDilute();
    } else if (viewId == R.id.btn_matchcut_voice) {
      // 匹配剪辑音频
      if ($(R.id.iv_matchcut_voice_new).getVisibility() == View.VISIBLE) {
        $(R.id.iv_matchcut_voice_new).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_matchcut_is_show_sub", false);
        ConfigMng.getInstance().commit();
      }
      editor.onMatchCutVoice();
    } else if (viewId == R.id.btn_recording_txt_sub) {

      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_recording_txt_sub);
      editMenuItem.setRedVisibility(View.GONE, 44);
      editMenuItem.setVipVisibility(View.GONE);

      // Subtype 32 keeps its own code for recognition; every other subtype uses 44.
      if (menuSubType == 32) {
        editor.onRecognizeText(32);
      } else {
        editor.onRecognizeText(44);
      }
    } else if (viewId == R.id.btn_audio_split) {
      editor.onSplit();
    } else if (viewId == R.id.btn_audio_delete) {
      editor.onDelete();
    } else if (viewId == R.id.btn_audio_speed) {
      editor.onSpeed();
    } else if (viewId == R.id.btn_audio_copy) {
      editor.onCopy();
    }
  }

  /**
   * Swaps between the level-two and level-three scroll rows, scrolls the shown row to its start,
   * then hides every row and shows the one for menuType. Level 3 with type 53 is treated like
   * level 2 for the scroll rows.
   */
  public void refreshMenuLayout() {
    View animTarget = null;

    // Entered for levels other than 2, except level 3 with type 53; level 1 enters it but matches
    // neither inner branch, so no row is faded.
    if (this.menuLevel != 2 && (this.menuLevel != 3 || this.menuType != 53)) {
      if (this.menuLevel == 3) {
        this.cancelLevelTwo.setVisibility(View.GONE);
        scheduleMenuLayout(false);
        animTarget = this.levelThreeScroll;
        setCenterLineHeight(1f);
        // The level-two row is faded out over 200 ms; the swap to level three happens in the end
        // callback.
        AnimatorUtils.fadeIn(this.levelTwoScroll, 200L, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(final Animator animator) {
            super.onAnimationEnd(animator);

            // With at least one editor item, the current category is marked expanded and the
            // level-two row is moved aside, so it is already shifted when the user returns.
            if (editor.getItemCount() >= 1) {
              EditMenuFragment.this.expandedStates.put(getMenuCategory(), true);
              EditMenuFragment.this.cancelLevelTwo.animate().rotation(90.0f);
              EditMenuFragment.this.levelTwoScroll.setTranslationX((float) (DisplayUtil.getScreenWidth() * -1));
            }
            EditMenuFragment.this.threeLineView.setVisibility(View.VISIBLE);
            EditMenuFragment.this.levelTwoScroll.setVisibility(View.GONE);
            EditMenuFragment.this.levelThreeScroll.setAlpha(1.0f);
            EditMenuFragment.this.levelThreeScroll.setVisibility(View.VISIBLE);
          }
        }, 0.0f);
      } else {
        // Level four makes the same swap without marking the category expanded.
        if (this.menuLevel == 4) {
          this.cancelLevelTwo.setVisibility(View.GONE);
          scheduleMenuLayout(false);
          setCenterLineHeight(1f);
          animTarget = this.levelThreeScroll;
          AnimatorUtils.fadeIn(this.levelTwoScroll, 200L, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
              super.onAnimationEnd(animator);
              EditMenuFragment.this.threeLineView.setVisibility(View.VISIBLE);
              EditMenuFragment.this.levelTwoScroll.setVisibility(View.GONE);
              EditMenuFragment.this.levelThreeScroll.setAlpha(1.0f);
              EditMenuFragment.this.levelThreeScroll.setVisibility(View.VISIBLE);
            }
          }, 0.0f);
        }
      }
    } else {
      // Going back to level two drops the slide frame and its stored side.
      hideSlideFrame();
      // toggleLevelTwo returns its expand argument, so this branch runs at level two when the
      // category is not expanded, after moving the row back without animation.
      if (menuLevel == 2 && !this.toggleLevelTwo(false, expandedStates.get(getMenuCategory()) != null)) {
        scheduleMenuLayout(true);

        // Without a cached height the shrink is posted after 100 ms, giving the center line time
        // to be laid out before setCenterLineHeight measures it.
        if (centerLine.getTag() == null) {
          levelThreeScroll.postDelayed(() -> {
            shrinkCenterLine();
          }, centerLine != null && centerLine.getTag() == null ? 100 : 0);
        } else {
          setCenterLineHeight(0.65f);
        }
      }

      else if (this.menuLevel == 3 && this.menuType == 53
          || expandedStates.get(getMenuCategory()) != null) {
        // Level 3 with type 53, or an expanded category, keeps the non-collage strip and the
        // full-height center line.
        scheduleMenuLayout(false);
        setCenterLineHeight(1f);
      }
      animTarget = this.levelTwoScroll;
      this.threeLineView.setVisibility(View.GONE);
      // The level-three row fades out over 200 ms, and level two is restored to full alpha in the
      // end callback.
      AnimatorUtils.fadeIn(this.levelThreeScroll, 200L, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animator) {
          super.onAnimationEnd(animator);
          EditMenuFragment.this.levelTwoScroll.setAlpha(1.0f);
          EditMenuFragment.this.levelTwoScroll.setVisibility(View.VISIBLE);
          EditMenuFragment.this.levelThreeScroll.setVisibility(View.GONE);
        }
      }, 0.0f);
    }

    // The shown row is scrolled to its start on the next frame: the right end for right-to-left
    // layouts and x 0 otherwise.
    if (animTarget != null) {
      HorizontalScrollView scrollView = (HorizontalScrollView) animTarget;
      animTarget.post(() -> {
        if (TextDirectionUtils.isViewRtl(scrollView)) {
          scrollView.scrollTo(scrollView.getRight(), 0);
        } else {
          scrollView.scrollTo(0, 0);
        }
      });
    }

    // Every row is hidden and the per-item buttons of the sticker, doodle, effect and text rows
    // are disabled, so only the branch below re-enables what the chosen row needs.
    this.editMenuLayout.setVisibility(View.GONE);
    this.audioMenuLayout.setVisibility(View.GONE);
    this.stickerMenuLayout.setVisibility(View.GONE);
    $(R.id.btn_sticker_edit).setEnabled(false);
    $(R.id.btn_sticker_delete).setEnabled(false);
    this.doodleMenuLayout.setVisibility(View.GONE);
    $(R.id.btn_doodle_copy).setEnabled(false);
    $(R.id.btn_doodle_delete).setEnabled(false);
    this.effectMenuLayout3.setVisibility(View.GONE);
    $(R.id.btn_effect_edit).setEnabled(false);
    $(R.id.btn_effect_delete).setEnabled(false);
    this.textStickerMenuLayout.setVisibility(View.GONE);
    $(R.id.btn_text_copy).setEnabled(false);
    $(R.id.btn_text_style).setEnabled(false);
    $(R.id.btn_text_edit).setEnabled(false);
    $(R.id.btn_text_color).setEnabled(false);
    $(R.id.btn_text_picture).setEnabled(false);
    $(R.id.btn_text_delete).setEnabled(false);
    $(R.id.btn_text_anim).setEnabled(false);
    this.filterMenuLayout.setVisibility(View.GONE);
    this.watermarkMenuLayout.setVisibility(View.GONE);
    this.effectMenuLayout.setVisibility(View.GONE);
    this.speedMenuLayout.setVisibility(View.GONE);
    this.animMenuLayout.setVisibility(View.GONE);
    this.editMenuLayout3.setVisibility(View.GONE);
    this.textMenuLayout.setVisibility(View.GONE);
    this.stickerMenuLayout.setVisibility(View.GONE);
    this.doodleMenuLayout.setVisibility(View.GONE);
    this.audioMenuLayout3.setVisibility(View.GONE);
    this.deleteCopyMenuLayout.setVisibility(View.GONE);
    this.mosaicMenuLayout.setVisibility(View.GONE);
    this.pipMenuLayout.setVisibility(View.GONE);
    this.filter3MenuLayout.setVisibility(View.GONE);
    this.timelineHost.getTimeline();
    // Types 1, 2 and 3 select the level-two edit, audio and text-sticker rows; the remaining types
    // are handled below.
    if (this.menuType == 1) {
      this.editMenuLayout.setVisibility(View.VISIBLE);
    } else if (this.menuType == 2) {
      this.audioMenuLayout.setVisibility(View.VISIBLE);
    } else if (this.menuType == 3) {
      // The sticker dot follows the editor's stored flag each time this row is shown.
      $(R.id.iv_sticker_red).setVisibility(this.editor.isStickerRedShown() ? View.VISIBLE : View.GONE);
      if (SpeechTextManager.isSpeechDisabled()) {
        final EditMenuItem autoCaptionBtn = (EditMenuItem) $(R.id.btn_identify_txt);
        autoCaptionBtn.setVipVisibility(View.GONE);
        autoCaptionBtn.checkShowNewRed(42);
        // Auto-caption is enabled only when the editor says text can be identified.
        if (this.editor.canIdentifyText()) {
          autoCaptionBtn.setEnabled(true);
        } else {
          autoCaptionBtn.setEnabled(false);
        }
      }
      final EditMenuItem batchWordButton = (EditMenuItem) $(R.id.btn_batch_word);
      batchWordButton.checkShowNewRed(73);
      this.textStickerMenuLayout.setVisibility(View.VISIBLE);
    } else {
      // Types 11, 8 and 10 show no row at all; 12 and 4 share the effect row.
      if (this.menuType != 11) {
        if (this.menuType == 12 || this.menuType == 4) {
          this.effectMenuLayout.setVisibility(View.VISIBLE);
        } else if (this.menuType == 6) {
          this.filterMenuLayout.setVisibility(View.VISIBLE);
        } else {
          if (this.menuType != 8) {
            if (this.menuType == 9) {
              this.watermarkMenuLayout.setVisibility(View.VISIBLE);
            } else {
              if (this.menuType != 10) {
                if (this.menuType == 51) {
                  this.speedMenuLayout.setVisibility(View.VISIBLE);
                } else {
                  if (this.menuType == 52) {
                    this.animMenuLayout.setVisibility(View.VISIBLE);
                  } else if (this.menuType == 53) {
                    // Type 53 shows the edit row 200 ms later.
                    editMenuLayout.postDelayed(() -> showEditMenu(), 200);
                  } else if (this.menuType == 70) {
                    this.editMenuLayout3.setVisibility(View.VISIBLE);
                  } else if (this.menuType == 54) {
                    final EditMenuItem editTxtButton = (EditMenuItem) this.$(R.id.btn_text_batch_word);
                    editTxtButton.checkShowNewRed(73);
                    this.textMenuLayout.setVisibility(View.VISIBLE);
                    this.$(R.id.btn_text_copy).setEnabled(true);
                    this.$(R.id.btn_text_style).setEnabled(true);
                    this.$(R.id.btn_text_edit).setEnabled(true);
                    this.$(R.id.btn_text_color).setEnabled(true);
                    this.$(R.id.btn_text_picture).setEnabled(true);
                    this.$(R.id.btn_text_delete).setEnabled(true);
                    this.$(R.id.btn_text_anim).setEnabled(true);
                  } else if (this.menuType == 55) {
                    this.stickerMenuLayout.setVisibility(View.VISIBLE);
                    this.$(R.id.btn_sticker_edit).setEnabled(true);
                    this.$(R.id.btn_sticker_delete).setEnabled(true);
                  } else if (this.menuType == 5) {
                    this.effectMenuLayout3.setVisibility(View.VISIBLE);
                  } else if (this.menuType == 57) {
                    this.effectMenuLayout3.setVisibility(View.VISIBLE);
                    this.$(R.id.btn_effect_edit).setEnabled(true);
                    this.$(R.id.btn_effect_delete).setEnabled(true);
                  } else if (this.menuType == 56) {
                    updateAudioVolumeText();
                    this.audioMenuLayout3.setVisibility(View.VISIBLE);
                    // Subtype 34 hides edit, replace and dilute, subtype 33 hides only dilute, and
                    // any other subtype shows all three; the recording button is always hidden in
                    // this row.
                    if (menuSubType != 34) {
                      $(R.id.btn_audio_edit).setVisibility(View.VISIBLE);
                    } else {
                      $(R.id.btn_audio_edit).setVisibility(View.GONE);
                    }
                    if (menuSubType == 34) {
                      $(R.id.btn_audio_replace).setVisibility(View.GONE);
                    } else {
                      $(R.id.btn_audio_replace).setVisibility(View.VISIBLE);
                    }
                    if (menuSubType == 34 || menuSubType == 33) {
                      $(R.id.btn_audio_dilute).setVisibility(View.GONE);
                    } else {
                      $(R.id.btn_audio_dilute).setVisibility(View.VISIBLE);
                    }
                    $(R.id.btn_recording_txt_sub).setVisibility(View.GONE);
                  } else if (this.menuType == 58) {
                    this.mosaicMenuLayout.setVisibility(View.VISIBLE);
                    // Types 58 and 62 share the mosaic row but apply the four-slot and two-slot
                    // layouts.
                    this.layoutMosaicButtons();
                  } else if (this.menuType == 62) {
                    this.mosaicMenuLayout.setVisibility(View.VISIBLE);
                    this.layoutMosaicCopyButtons();
                  } else if (this.menuType == 59) {
                    this.doodleMenuLayout.setVisibility(View.VISIBLE);
                    this.layoutEditThreeButtons(false);
                    this.$(R.id.btn_doodle_copy).setEnabled(true);
                    this.$(R.id.btn_doodle_delete).setEnabled(true);
                  } else if (this.menuType == 60) {
                    // Showing the PIP row also schedules the cutout check and refreshes the volume
                    // label.
                    this.schedulePipCutoutCheck();
                    this.updatePipVolumeText();
                    this.pipMenuLayout.setVisibility(View.VISIBLE);
                  } else if (this.menuType == 61) {
                    this.filter3MenuLayout.setVisibility(View.VISIBLE);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The three buttons of the level-three edit row.
   */
  public final void handleEditThreeClick(int viewId) {
    if (viewId == R.id.btn_copy3) {
      editor.onCopy();
    } else if (viewId == R.id.btn_delete3) {
      editor.onDelete();
    } else if (viewId == R.id.btn_edit3) {
      editor.onEdit();
    }
  }

  /**
   * Stores the side as the frame's tag, then shows the frame and fades in the chosen half over 600
   * ms, fading the other half out over 400 ms if it is showing. NOT hides the frame at once.
   */
  public void updateSlideView(final SlideShow slideState) {
    slideFrame.setTag(slideState);
    if (slideState == SlideShow.NOT) {
      slideFrame.setVisibility(View.GONE);
    } else {
      slideFrame.setAlpha(1.0f);
      slideFrame.setVisibility(View.VISIBLE);
      LinearLayout hideLayout;
      LinearLayout showLayout;
      if (slideState == SlideShow.LEFT) {
        showLayout = this.slideLeftLayout;
        hideLayout = this.slideRightLayout;
      } else {
        showLayout = this.slideRightLayout;
        hideLayout = this.slideLeftLayout;
      }

      showLayout.setVisibility(View.VISIBLE);
      // When the fade-in ends, the host moves the scene to the shown half's horizontal center:
      // right minus half the width, so a half at x 100 with width 200 gives 300 - 100 = 200.
      AnimatorUtils.fadeIn(showLayout, 600L, new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animator) {
          super.onAnimationEnd(animator);
          EditMenuFragment.this.timelineHost.moveScene(showLayout.getRight() - showLayout.getWidth() / 2,
              (int) EditMenuFragment.this.slideFrame.getY());
        }
      }, 0.0f, 1.0f);
      // The hidden half is faded only when it is visible, and becomes GONE when its fade ends.
      if (hideLayout.getVisibility() == View.VISIBLE) {
        AnimatorUtils.fadeIn(hideLayout, 400L, new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(final Animator animator) {
            super.onAnimationEnd(animator);
            hideLayout.setVisibility(View.GONE);
          }
        }, 1.0f, 0.0f);
      }
    }
  }

  /**
   * Handles the doodle entry and the level-three doodle row.
   */
  public final void handleDoodleClick(int viewId) {
    if (viewId == R.id.btn_doodle) {
      // The first tap clears the marker, saves the flag as false and shows the VIP badge in its
      // place, matching the state updateMenuButtons restores later.
      if ($(R.id.iv_doodle).getVisibility() == View.VISIBLE) {
        $(R.id.iv_doodle).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_doodle_show", false);
        ConfigMng.getInstance().commit();
        ((EditMenuItem) $(R.id.btn_doodle)).setVipVisibility(View.VISIBLE);
      }
      editor.onDoodle();
    } else if (viewId == R.id.btn_doodle_copy) {
      editor.onCopy();
    } else if (viewId == R.id.btn_doodle_delete) {
      editor.onDelete();
    }
  }

  /**
   * True until hideSlideFrame's fade ends, or while the frame was never hidden.
   */
  public boolean isSlideShowing() {
    return slideFrame != null && slideFrame.getVisibility() == View.VISIBLE;
  }

  /** Drops the selected item and hides its slide frame. */
  public void resetSelection() {
    this.selectedTimeData = null;
    hideSlideFrame();
  }

  /**
   * Stores the item and applies its side directly, even NOT, which hides the frame;
   * updateSlideForInfo calls this only for a non-NOT side.
   */
  public void showSlideForInfo(TimeDataInfo timeDataInfo) {
    this.selectedTimeData = timeDataInfo;
    this.updateSlideView(this.computeSlideShow(timeDataInfo));
  }

  /**
   * Handles the main level-two edit row. Speed, volume, alpha and upside-down first ask
   * editor.canEdit() and do nothing when it returns false.
   */
  public final void handleMainClick(int viewId) {
    if (viewId == R.id.btn_split) {
      editor.onSplit();
    } else if (viewId == R.id.btn_proportion) {
      editor.onProportion();
    } else if (viewId == R.id.btn_background) {
      editor.onBackground();
    } else if (viewId == R.id.btn_cutout) {
      editor.onCutout();
    } else if (viewId == R.id.btn_style) {
      // 马卡龙角标点了之后 都隐藏
      if ($(R.id.iv_macaron_style_new).getVisibility() == View.VISIBLE ||
              $(R.id.iv_macaron_style).getVisibility() == View.VISIBLE) {
        $(R.id.iv_macaron_style_new).setVisibility(View.GONE);
        $(R.id.iv_macaron_style).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_macarcon_is_show_sub", false);
        ConfigMng.getInstance().commit();
      }
      editor.onStyle();
    } else if (viewId == R.id.btn_matchcut) {
      // 匹配剪辑
      if ($(R.id.iv_matchcut_new).getVisibility() == View.VISIBLE) {
        $(R.id.iv_matchcut_new).setVisibility(View.GONE);
        ConfigMng.getInstance().putBoolean2("key_matchcut_is_show_sub", false);
        ConfigMng.getInstance().commit();
      }
      editor.onMatchCut();
    } else if (viewId == R.id.btn_transition) {
      editor.onTransition();
    } else if (viewId == R.id.btn_chroma) {
      editor.onChroma();
    } else if (viewId == R.id.btn_speed) {
      // The check runs before the red dot is cleared, so a refused tap keeps the dot.
      if (!editor.canEdit()) {
        return;
      }
      ((EditMenuItem) $(R.id.btn_speed)).setRedVisibility(View.GONE, 61);
      editor.onSpeed();
    } else if (viewId == R.id.btn_time) {
      editor.onTime();
    } else if (viewId == R.id.btn_volume) {
      if (!editor.canEdit()) {
        return;
      }
      editor.onVolume();
    } else if (viewId == R.id.btn_anim) {
      editor.onAnimIn();
    } else if (viewId == R.id.btn_delete) {
      editor.onDelete();
    } else if (viewId == R.id.btn_keyframe) {
      editor.onKeyframe();
    } else if (viewId == R.id.btn_edit) {
      editor.onCrop();
    } else if (viewId == R.id.btn_switch_pip) {
      editor.onSwitchToPip();
    } else if (viewId == R.id.btn_replace) {
      editor.onReplace();
    } else if (viewId == R.id.btn_filter) {
      editor.onFilter();
    } else if (viewId == R.id.btn_adjust) {
      editor.onToning();
    } else if (viewId == R.id.btn_alpha) {
      if (!editor.canEdit()) {
        return;
      }
      editor.onAlpha();
    } else if (viewId == R.id.btn_beauty) {
      editor.onBeauty();
    } else if (viewId == R.id.btn_voice_change) {
      editor.onVoiceChange();
    } else if (viewId == R.id.btn_copy) {
      editor.onCopy();
    } else if (viewId == R.id.btn_text) {
      editor.onTextMenu();
    } else if (viewId == R.id.btn_upside_down) {
      if (!editor.canEdit()) {
        return;
      }
      editor.onReverse();
    } else if (viewId == R.id.btn_freeze) {
      // Freeze clears its dot under key 37, the key checked in updateMenuForScene and
      // updateMenuButtons.
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_freeze);
      editMenuItem.setRedVisibility(View.GONE, 37);
      editor.onFreeze();
    } else if (viewId == R.id.btn_main_identify_txt) {
      EditMenuItem editMenuItem = (EditMenuItem) $(R.id.btn_main_identify_txt);
      editMenuItem.setRedVisibility(View.GONE, 43);
      editMenuItem.setVipVisibility(View.GONE);
      editor.onRecognizeText(43);
    }
  }

  @Override
  public void switchScene() {
    super.switchScene();
    timelineHost.getTimeline().getEditMode();
  }

  /**
   * The four buttons of the level-three rotate, mirror and crop row.
   */
  public final void handleEffectClick(int viewId) {
    if (viewId == R.id.btn_edit_rotate) {
      editor.onRotate();
    } else if (viewId == R.id.btn_edit_mirror_h) {
      editor.onMirrorHorizontal();
    } else if (viewId == R.id.btn_edit_mirror_v) {
      editor.onMirrorVertical();
    } else if (viewId == R.id.btn_edit_crop) {
      editor.onCrop();
    }
  }

  /**
   * Handles effect, OSD and new-watermark tabs. The watermark dot is hidden here and also cleared
   * in the editor through setWatermarkRedShown(false).
   */
  public final void handleNewPipTabOrEffect(int viewId) {
    if (viewId == R.id.rb_effect) {
      editor.onEffect();
    } else if (viewId == R.id.btn_osd) {
      editor.onMosaic();
    } else if (viewId == R.id.btn_new_watermark) {
      $(R.id.iv_new_watermark_red).setVisibility(View.GONE);
      editor.setWatermarkRedShown(false);
      editor.onNewWatermark();
    }
  }

  /**
   * The three buttons of the level-three effect row.
   */
  public final void handleEffectsClick(int viewId) {
    if (viewId == R.id.btn_effects) {
      editor.onEffect();
    } else if (viewId == R.id.btn_effect_delete) {
      editor.onDelete();
    } else if (viewId == R.id.btn_effect_edit) {
      editor.onEdit();
    }
  }
}
