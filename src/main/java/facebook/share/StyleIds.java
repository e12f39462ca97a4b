/*
 * Holds three fixed integer constants named as style identifiers.
 */
package facebook.share;

public final class StyleIds {
    public static final int firstStyleId = 2131887681;
    public static final int secondStyleId = 2131887682;
    public static final int thirdStyleId = 2131887685;
}
