/*
 * Compile-time constants: the package name, a debug flag fixed to false and the release build
 * type.
 */
package com.syvitia.video.framework;

public final class BuildInfo {

	public static final String PACKAGE_NAME = "com.syvitia.video.framework";

	public static final boolean DEBUG = false;

	public static final String BUILD_TYPE = "release";

}
