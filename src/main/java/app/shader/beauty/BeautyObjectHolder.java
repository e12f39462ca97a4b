/*
 * Holds one public, mutable BeautyObject reference, null until assigned.
 */
package app.shader.beauty;

import com.cylerix.core.models.shader.BeautyObject;

public class BeautyObjectHolder {
    public BeautyObject beautyObject;
}
