/*
 * Forwards device ID requests to IdProvider.getDeviceId without adding logic.
 */
package app.util;

import app.editor.log.device.IdProvider;

public class DeviceIdUtils {
	public static String getDeviceId() {
		return IdProvider.getDeviceId();
	}
}
