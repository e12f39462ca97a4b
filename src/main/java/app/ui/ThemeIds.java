/*
 * Final class holding two fixed int resource id constants.
 */
package app.ui;

/**
 * Resource id constants.
 *
 */
public final class ThemeIds {
  public static final int firstId = 2130772037;
  public static final int secondId = 2130772043;
}
