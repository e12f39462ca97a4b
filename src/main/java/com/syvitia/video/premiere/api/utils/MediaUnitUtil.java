/*
 * Converts a pitch by adding 0.5, so 1.0 becomes 1.5.
 */
package com.syvitia.video.premiere.api.utils;

public class MediaUnitUtil {
    public static float pitchConvert(float pitch) {
        return pitch + 0.5f;
    }
}
