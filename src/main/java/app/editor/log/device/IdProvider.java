package app.editor.log.device;

import app.editor.log.DeviceUtil;
import app.media.AppContext;

/**
 * The device id and language for callers without a Context; DeviceUtil does the work.
 */
public final class IdProvider {

    public static String getDeviceId() {
        return DeviceUtil.getDeviceId(AppContext.getContext());
    }

    public static String getLang() {
        return DeviceUtil.getLanguageCode();
    }
}
