/*
 * Element-wise equality of float arrays: two nulls are equal, and NaN matches NaN.
 */
package com.syvitia.video.framework.utils;

import java.util.Arrays;

public class FloatArrayUtil {

    public static boolean arraysEqual(float[] a, float[] b) {
        return Arrays.equals(a, b);
    }
}
