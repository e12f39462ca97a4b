/*
 * Integer resource ids; statusBarView aliases textIdB rather than holding its own value.
 */
package app.resource;

public final class TextIds {
    public static final int textIdA = 2131363591;
    public static final int textIdB = 2131364145;
    public static final int statusBarView = textIdB;
}
