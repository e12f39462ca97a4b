package app.seekbar.config;

/**
 * Colour helper of the seek bar settings: the pressed thumb is drawn in the given colour at half
 * its opacity.
 */
public class SeekBarUtils {

    public static int convert(int color) {
        return (((color >>> 24) / 2) << 24) | (color & 0x00FFFFFF);
    }
}
