/*
 * Holds one image resource id as a compile-time constant.
 */
package app.resource;

public final class ImageIds {
    public static final int imageIdA = 2131231321;
}
