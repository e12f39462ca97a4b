package app.ui.res;

/**
 * Resource identifier constant.
 */
public final class DimenRes {
  /**
   * This is a raw resource ID, and it resolves only while it matches the ID generated for the
   * intended resource.
   */
  public static final int dimenResId = 2131165438;
}
