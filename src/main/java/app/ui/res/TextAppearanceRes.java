/*
 * Holds two fixed resource identifiers, one named for a title and one for a message.
 */
package app.ui.res;

/**
 * Resource identifier constants.
 */
public final class TextAppearanceRes {
  public static final int titleResId = 2131951877;
  public static final int messageResId = 2131951886;

}
