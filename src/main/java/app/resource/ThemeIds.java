/*
 * Holds two integer resource ids as compile-time constants.
 */
package app.resource;

public final class ThemeIds {
    public static final int themeIdA = 2131099763;
    public static final int themeIdB = 2131099769;
}
