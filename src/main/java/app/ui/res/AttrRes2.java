/*
 * Collects styleable attribute arrays together with the integer positions of attributes inside
 * them, so styled values can be read by index. Each array is followed by its index constants,
 * counted from 0 in the order the array lists its attributes. The first four arrays and the
 * trailing constants come from the generated R class, while three arrays are literal ints.
 * Hand-written indices must match the array they follow.
 */
package app.ui.res;

import com.cylerix.android.videoeditor.R;

/**
 * Styleable attribute arrays and the indices of their attributes.
 */
public final class AttrRes2 {
  /**
   * Taken from R, so its contents follow the resource build; the four indices below are fixed at 0
   * to 3 and stay correct only while the array keeps that attribute order.
   */
  public static final int[] styleableArrayOne = R.styleable.CommonB11_1;

  public static final int styleableArrayOneMusicLength = 0;

  public static final int styleableArrayOneMusicOffset = 1;

  public static final int styleableArrayOneMusicOffsetEnd = 2;

  public static final int styleableArrayOneMusicOffsetStart = 3;

  /**
   * Same rule as the first array: the indices 0 to 4 below are fixed while the array itself comes
   * from R.
   */
  public static final int[] styleableArrayTwo = R.styleable.CommonB11_2;

  public static final int styleableArrayTwoMusicBgDrawableid = 0;

  public static final int styleableArrayTwoMusicBgHeight = 1;

  public static final int styleableArrayTwoMusicBgMarginTop = 2;

  public static final int styleableArrayTwoMusicShowHeight = 3;

  public static final int styleableArrayTwoMusicTextMarginLeft = 4;

  public static final int[] styleableArrayThree = R.styleable.CommonB11_3;

  public static final int styleableArrayThreeMusicWaveColor = 0;

  public static final int styleableArrayThreeMusicWaveHeight = 1;

  public static final int styleableArrayThreeMusicWaveHeightDivide = 2;

  public static final int styleableArrayThreeMusicWaveMarginTop = 3;

  public static final int[] styleableArrayFour = R.styleable.CommonL3_11;

  public static final int styleableArrayFourContentHeight = 0;

  public static final int styleableArrayFourContentPadding = 1;

  public static final int styleableArrayFourInfoColor = 2;

  public static final int styleableArrayFourInfoHeight = 3;

  public static final int styleableArrayFourPlayHead = 4;

  public static final int styleableArrayFourPlayHeadWidth = 5;

  public static final int styleableArrayFourTimeDrawHeight = 7;

  public static final int styleableArrayFourTimeShowInfo = 8;

  /**
   * A literal array rather than an R reference, so its single value is not regenerated with the R
   * class; index 0 is its only entry.
   */
  public static final int[] styleableArrayFive = new int[] {
    2130968750
  };

  public static final int styleableArrayFiveWaveRes = 0;

  /**
   * Two literal entries, read through indices 0 and 1 below.
   */
  public static final int[] styleableArraySix = new int[] {
    2130969422,    2130969423
  };

  public static final int styleableArraySixBackgroundTint = 0;

  public static final int styleableArraySixFabCradleVerticalOffset = 1;

  /**
   * Six literal entries; the six index constants below cover positions 0 through 5 in order.
   */
  public static final int[] styleableArraySeven = new int[] {
    2130968774,    2130968775,    2130968991,    2130969146,
    2130969987,    2130970033
  };

  public static final int styleableArraySevenAndroidBackground = 0;

  public static final int styleableArraySevenAndroidFitsSystemWindows = 1;

  public static final int styleableArraySevenAndroidMaxWidth = 2;

  public static final int styleableArraySevenElevation = 3;

  public static final int styleableArraySevenSubheaderColor = 4;

  public static final int styleableArraySevenSubheaderInsetStart = 5;
  /**
   * These constants copy index values straight from R.styleable, so unlike the hand-written
   * indices above they follow any reordering in the generated class.
   */
  public static final int CommonB11_1_cornerRadius = R.styleable.CommonB11_1_cornerRadius;
  public static final int CommonB11_1_ringColor = R.styleable.CommonB11_1_ringColor;
  public static final int CommonB11_1_ringWidth = R.styleable.CommonB11_1_ringWidth;
  public static final int CommonB11_1_checkedBgColor = R.styleable.CommonB11_1_checkedBgColor;
  public static final int CommonB11_2_cornerRadius = R.styleable.CommonB11_2_cornerRadius;
  public static final int CommonB11_2_ringColor = R.styleable.CommonB11_2_ringColor;
  public static final int CommonB11_2_ringWidth = R.styleable.CommonB11_2_ringWidth;
  public static final int CommonB11_2_normalColor = R.styleable.CommonB11_2_normalColor;
  public static final int CommonB11_2_checkedBgColor = R.styleable.CommonB11_2_checkedBgColor;
  public static final int CommonB11_3_size = R.styleable.CommonB11_3_size;
  public static final int CommonB11_3_ringColor = R.styleable.CommonB11_3_ringColor;
  public static final int CommonB11_3_ringWidth = R.styleable.CommonB11_3_ringWidth;
  public static final int CommonB11_3_checkedBgColor = R.styleable.CommonB11_3_checkedBgColor;
  public static final int CommonL3_11_title = R.styleable.CommonL3_11_title;
  public static final int CommonL3_11_tips = R.styleable.CommonL3_11_tips;
  public static final int CommonL3_11_icon = R.styleable.CommonL3_11_icon;
  public static final int CommonL3_11_showRightArrow = R.styleable.CommonL3_11_showRightArrow;
  public static final int CommonL3_11_showSwitch = R.styleable.CommonL3_11_showSwitch;
  public static final int CommonL3_11_rightText = R.styleable.CommonL3_11_rightText;
  public static final int CommonL3_11_thumbColor = R.styleable.CommonL3_11_thumbColor;
  public static final int CommonL3_11_trackColor = R.styleable.CommonL3_11_trackColor;
}
