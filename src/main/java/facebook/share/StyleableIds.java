/*
 * Holds a one-element attribute array and the index zero into it.
 */
package facebook.share;

public final class StyleableIds {
    public static final int[] styleableAttrs = new int[]{2130968750};
    public static final int zeroIndex = 0;
}
