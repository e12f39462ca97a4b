/*
 * Integer string resource ids; the last two names are aliases sharing the lettered values.
 */
package app.resource;

public final class StringIds {
    public static final int stringIdA = 2131886094;
    public static final int stringIdB = 2131886911;
    public static final int stringIdC = 2131887677;
    public static final int icon_dialog_share_message = stringIdB;
    public static final int share = stringIdC;
}
