/*
 * Groups Android styleable data: int arrays of attribute resource ids, and int positions into
 * those arrays. The ten literal attrGroup arrays pair with attrGroupNNIndexK constants, where K is
 * the position of an entry in attrGroupNN; for example, attrGroup03Index2 reads the third value,
 * 2130968851. The last section takes both arrays and positions from the generated R.styleable
 * class, so they follow the resources. An index only means something with its own array; with
 * another array it reads an unrelated attribute or runs past the end.
 */
package app.ui;

import com.cylerix.android.videoeditor.R;

/**
 * Styleable attribute arrays and the indices into them.
 *
 */
public final class StyleableIds {
  // ::: top level arrays
  public static final int[] attrGroup01 = { 2130968712, 2130968843, 2130968845, 2130969835 };
  /**
   * Eighteen entries, at positions 0 to 17. Android's obtainStyledAttributes expects attribute
   * arrays in ascending order, and every literal array here is ascending. Inserting an id in the
   * middle also shifts each later position, so the matching index constants would need
   * renumbering.
   */
  public static final int[] attrGroup02 = { 2130969721, 2130969723, 2130969727, 2130969728,
    2130969729, 2130969730, 2130969731, 2130969732, 2130969754, 2130969771, 2130969775, 2130969776,
    2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969784 };
  /**
   * Ten consecutive ids, so each position maps to 2130968849 plus that position; attrGroup03Index7
   * reads 2130968856.
   */
  public static final int[] attrGroup03 = { 2130968849, 2130968850, 2130968851, 2130968852,
    2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858 };
  /**
   * Nine entries. attrGroup05 holds 2130969229, 2130969233, 2130969235 and 2130969237, which fall
   * between these entries; neither array contains 2130969231.
   */
  public static final int[] attrGroup04 = { 2130969225, 2130969226, 2130969227, 2130969228,
    2130969230, 2130969232, 2130969234, 2130969236, 2130969238 };
  public static final int[] attrGroup05 = { 2130969229, 2130969233, 2130969235, 2130969237 };
  public static final int[] attrGroup06 = { 2130969066, 2130969067, 2130969068 };
  /**
   * Eleven consecutive ids, 2130969322 to 2130969332, and each has a named index below.
   */
  public static final int[] attrGroup07 = { 2130969322, 2130969323, 2130969324, 2130969325,
    2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332 };
  /**
   * Six entries; only positions 3 to 5 have named indices below.
   */
  public static final int[] attrGroup08 = { 2130968844, 2130969165, 2130969166, 2130969360,
    2130969382, 2130969383 };
  public static final int[] attrGroup09 = { 2130969435, 2130969436, 2130969437, 2130969438, 2130969439 };
  /**
   * Seventeen entries: 2130969426 at position 0, then the run 2130969555 to 2130969570 at
   * positions 1 to 16.
   */
  public static final int[] attrGroup10 = { 2130969426, 2130969555, 2130969556, 2130969557,
    2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565,
    2130969566, 2130969567, 2130969568, 2130969569, 2130969570 };

  // ::: sub level
  public static final int attrGroup01Index0 = 0;
  public static final int attrGroup01Index1 = 1;
  public static final int attrGroup01Index2 = 2;
  public static final int attrGroup01Index3 = 3;

  /**
   * Position 5 (2130969730) has no named index; the constants run 0 to 4, then 6 to 17.
   */
  public static final int attrGroup02Index0 = 0;
  public static final int attrGroup02Index1 = 1;
  public static final int attrGroup02Index2 = 2;
  public static final int attrGroup02Index3 = 3;
  public static final int attrGroup02Index4 = 4;
  /**
   * Reads 2130969731, the seventh entry of attrGroup02.
   */
  public static final int attrGroup02Index6 = 6;
  public static final int attrGroup02Index7 = 7;
  public static final int attrGroup02Index8 = 8;
  public static final int attrGroup02Index9 = 9;
  public static final int attrGroup02Index10 = 10;
  public static final int attrGroup02Index11 = 11;
  public static final int attrGroup02Index12 = 12;
  public static final int attrGroup02Index13 = 13;
  public static final int attrGroup02Index14 = 14;
  public static final int attrGroup02Index15 = 15;
  public static final int attrGroup02Index16 = 16;
  /**
   * Last position of attrGroup02, which holds 2130969784.
   */
  public static final int attrGroup02Index17 = 17;

  public static final int attrGroup03Index0 = 0;
  public static final int attrGroup03Index1 = 1;
  public static final int attrGroup03Index2 = 2;
  public static final int attrGroup03Index3 = 3;
  public static final int attrGroup03Index4 = 4;
  public static final int attrGroup03Index5 = 5;
  public static final int attrGroup03Index6 = 6;
  public static final int attrGroup03Index7 = 7;
  public static final int attrGroup03Index8 = 8;
  public static final int attrGroup03Index9 = 9;

  public static final int attrGroup04Index0 = 0;
  public static final int attrGroup04Index1 = 1;
  public static final int attrGroup04Index2 = 2;
  public static final int attrGroup04Index3 = 3;
  public static final int attrGroup04Index4 = 4;
  public static final int attrGroup04Index5 = 5;
  public static final int attrGroup04Index6 = 6;
  /**
   * Position 7 (2130969236) has no constant, so this one reads the last entry, 2130969238.
   */
  public static final int attrGroup04Index8 = 8;

  /**
   * Positions 0 to 2 of attrGroup05; position 3, which holds 2130969237, has no constant.
   */
  public static final int attrGroup05Index0 = 0;
  public static final int attrGroup05Index1 = 1;
  public static final int attrGroup05Index2 = 2;

  public static final int attrGroup06Index0 = 0;
  public static final int attrGroup06Index1 = 1;
  public static final int attrGroup06Index2 = 2;

  public static final int attrGroup07Index0 = 0;
  public static final int attrGroup07Index1 = 1;
  public static final int attrGroup07Index2 = 2;
  public static final int attrGroup07Index3 = 3;
  public static final int attrGroup07Index4 = 4;
  public static final int attrGroup07Index5 = 5;
  public static final int attrGroup07Index6 = 6;
  public static final int attrGroup07Index7 = 7;
  public static final int attrGroup07Index8 = 8;
  public static final int attrGroup07Index9 = 9;
  public static final int attrGroup07Index10 = 10;

  /**
   * Positions 3, 4 and 5 of attrGroup08, which read 2130969360, 2130969382 and 2130969383;
   * positions 0 to 2 have no constant.
   */
  public static final int attrGroup08Index3 = 3;
  public static final int attrGroup08Index4 = 4;
  public static final int attrGroup08Index5 = 5;

  public static final int attrGroup09Index0 = 0;
  public static final int attrGroup09Index1 = 1;
  public static final int attrGroup09Index2 = 2;
  public static final int attrGroup09Index3 = 3;
  public static final int attrGroup09Index4 = 4;

  /**
   * All seventeen positions of attrGroup10 have a constant; Index1 is the first of the consecutive
   * run.
   */
  public static final int attrGroup10Index0 = 0;
  public static final int attrGroup10Index1 = 1;
  public static final int attrGroup10Index2 = 2;
  public static final int attrGroup10Index3 = 3;
  public static final int attrGroup10Index4 = 4;
  public static final int attrGroup10Index5 = 5;
  public static final int attrGroup10Index6 = 6;
  public static final int attrGroup10Index7 = 7;
  public static final int attrGroup10Index8 = 8;
  public static final int attrGroup10Index9 = 9;
  public static final int attrGroup10Index10 = 10;
  public static final int attrGroup10Index11 = 11;
  public static final int attrGroup10Index12 = 12;
  public static final int attrGroup10Index13 = 13;
  public static final int attrGroup10Index14 = 14;
  public static final int attrGroup10Index15 = 15;
  public static final int attrGroup10Index16 = 16;

  // ::: the arrays and indices the common views read, from res/values/app_attrs.xml
  public static final int[] commonList = R.styleable.CommonList;
  /**
   * These are positions into commonList only. The label title, tips and right text positions for
   * commonList2 are separate values below and need not match these.
   */
  public static final int commonListLabelTitle = R.styleable.CommonList_labelTitle;
  public static final int commonListTips = R.styleable.CommonList_tips;
  public static final int commonListLeftIcon = R.styleable.CommonList_leftIcon;
  public static final int commonListTitleRightIcon = R.styleable.CommonList_titleRightIcon;
  public static final int commonListShowRightArrow = R.styleable.CommonList_showRightArrow;
  public static final int commonListShowSwitch = R.styleable.CommonList_showSwitch;
  public static final int commonListRightText = R.styleable.CommonList_rightText;
  public static final int commonListRightTextColor = R.styleable.CommonList_rightTextColor;
  public static final int[] commonList2 = R.styleable.CommonList2;
  public static final int commonList2LabelTitle = R.styleable.CommonList2_labelTitle;
  public static final int commonList2Tips = R.styleable.CommonList2_tips;
  public static final int commonList2RightText = R.styleable.CommonList2_rightText;
  /**
   * Keeps the names R.styleable gives them; each ClassicsFooter_ position is meant to be used with
   * this array.
   */
  public static final int[] ClassicsFooter = R.styleable.ClassicsFooter;
  public static final int ClassicsFooter_titleTextSize = R.styleable.ClassicsFooter_titleTextSize;
  public static final int ClassicsFooter_primaryColor = R.styleable.ClassicsFooter_primaryColor;
  public static final int ClassicsFooter_accentColor = R.styleable.ClassicsFooter_accentColor;
  public static final int ClassicsFooter_pullUpText = R.styleable.ClassicsFooter_pullUpText;
  public static final int ClassicsFooter_releaseText = R.styleable.ClassicsFooter_releaseText;
  public static final int ClassicsFooter_loadingText = R.styleable.ClassicsFooter_loadingText;
  public static final int ClassicsFooter_refreshingText = R.styleable.ClassicsFooter_refreshingText;
  public static final int ClassicsFooter_successText = R.styleable.ClassicsFooter_successText;
  public static final int ClassicsFooter_failureText = R.styleable.ClassicsFooter_failureText;
  public static final int ClassicsFooter_noMoreText = R.styleable.ClassicsFooter_noMoreText;
  public static final int ClassicsFooter_drawableMarginRight = R.styleable.ClassicsFooter_drawableMarginRight;
  public static final int ClassicsFooter_arrowSize = R.styleable.ClassicsFooter_arrowSize;
  public static final int ClassicsFooter_progressSize = R.styleable.ClassicsFooter_progressSize;
  public static final int ClassicsFooter_drawableSize = R.styleable.ClassicsFooter_drawableSize;
  public static final int ClassicsFooter_finishDuration = R.styleable.ClassicsFooter_finishDuration;
  public static final int ClassicsFooter_spinnerStyle = R.styleable.ClassicsFooter_spinnerStyle;
  public static final int ClassicsFooter_arrowDrawable = R.styleable.ClassicsFooter_arrowDrawable;
  /**
   * Three positions into LoadingImageView, each taken from the matching R.styleable field.
   */
  public static final int[] LoadingImageView = R.styleable.LoadingImageView;
  public static final int LoadingImageView_renderer = R.styleable.LoadingImageView_renderer;
  public static final int LoadingImageView_color = R.styleable.LoadingImageView_color;
  public static final int LoadingImageView_round = R.styleable.LoadingImageView_round;
  /**
   * The RoundProgress array under another name; progressIndex, radiusIndex, startAngleIndex and
   * progressColorIndex are positions into it.
   */
  public static final int[] roundProgressAttrs = R.styleable.RoundProgress;
  public static final int progressIndex = R.styleable.RoundProgress_progress;
  public static final int radiusIndex = R.styleable.RoundProgress_radius;
  public static final int startAngleIndex = R.styleable.RoundProgress_startAngle;
  public static final int progressColorIndex = R.styleable.RoundProgress_progressColor;
}
