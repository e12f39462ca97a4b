/*
 * A ConfigUtil subclass built with neither a context nor a preferences file name.
 */
package com.cylerix.core.utils;

public class ConfigFileMng extends ConfigUtil {
    protected ConfigFileMng() {
        super(null, null);
    }
}
