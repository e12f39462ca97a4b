/*
 * Final class of int resource id constants. defaultTheme, listTheme and fullScreenTheme alias
 * stringId2, stringId3 and stringId4, so each pair shares one value.
 */
package app.ui;

/**
 * Resource id constants.
 *
 */
public final class StringIds {
  public static final int stringId1 = 2131951870;
  public static final int stringId2 = 2131951877;
  public static final int stringId3 = 2131951883;
  public static final int stringId4 = 2131951887;
  public static final int defaultTheme = stringId2;
  public static final int listTheme = stringId3;
  public static final int fullScreenTheme = stringId4;
}
