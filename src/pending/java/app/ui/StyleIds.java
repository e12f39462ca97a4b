package app.ui;

/**
 * Resource id constants.
 *
 */
public final class StyleIds {

  /**
   * Compile-time constants are inlined into callers, so changes require recompiling them.
   */
  public static final int firstId = 2130968646;
  public static final int secondId = 2130968673;

}
