/*
 * Integer resource ids as constants; statusBarHeight aliases viewIdC and shares its value.
 */
package app.resource;

public final class ViewIds {
    public static final int viewIdA = 2131165382;
    public static final int viewIdB = 2131165383;
    public static final int viewIdC = 2131165856;
    public static final int viewIdD = 2131165886;
    public static final int statusBarHeight = viewIdC;
}
