/*
 * Integer dimension resource ids gathered as named compile-time constants.
 */
package app.resource;

public final class DimenIds {
    public static final int dimenIdA = 2131952057;
    public static final int dimenIdB = 2131952058;
    public static final int dimenIdC = 2131952293;
    public static final int dimenIdD = 2131952300;
}
