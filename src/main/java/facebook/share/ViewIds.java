/*
 * Holds four fixed integer view identifiers as named constants.
 */
package facebook.share;

public final class ViewIds {
    public static final int firstViewId = 2131559013;
    public static final int secondViewId = 2131559014;
    public static final int thirdViewId = 2131559016;
    public static final int fourthViewId = 2131559017;
}
