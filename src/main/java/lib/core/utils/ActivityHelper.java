package lib.core.utils;

import com.cylerix.core.utils.ConfigMng;

/**
 * The recorder settings that RecorderConfigActivity shows and saves (written from its calls; no other
 * definition exists). Kept with the app's other settings in ConfigMng.
 */
public class ActivityHelper {
    private static final String KEY_RECORDER_BITRATE = "key_recorder_bitrate";
    private static final String KEY_RECORDER_SIZE = "key_recorder_size";

    /** The bitrate last saved; 400, the smallest size's, before any. */
    public static int getRecorderBitrate() {
        return ConfigMng.getInstance().getInt(KEY_RECORDER_BITRATE, 400);
    }

    /** The size index last saved (0 to 3); 0 before any. */
    public static int getRecorderSizeIndex() {
        return ConfigMng.getInstance().getInt(KEY_RECORDER_SIZE, 0);
    }

    public static void saveRecorderConfig(int bitrate, int sizeIndex) {
        ConfigMng config = ConfigMng.getInstance();
        config.putInt(KEY_RECORDER_BITRATE, bitrate);
        config.putInt(KEY_RECORDER_SIZE, sizeIndex);
        config.apply();
    }
}
