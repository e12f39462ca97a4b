package app.ui.res;

/**
 * Resource identifier constant.
 */
public final class ThemeRes {
  /**
   * This is a raw resource ID, and it resolves only while it matches the ID generated for the
   * intended resource.
   */
  public static final int themeResId = 2132082693;
}
