/*
 * Holds the fixed style constant that MessageDialog.Builder.create() applies by default.
 */
package facebook.share;

public final class DialogStyleIds {
    public static final int dialogStyle = 2131951974;
}
