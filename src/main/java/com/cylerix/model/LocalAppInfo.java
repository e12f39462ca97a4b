package com.cylerix.model;

/**
 * One share target of the export and share dialogs: the app's package (null for saving only),
 * its icon, the icon's tint and background, its label and the event reported on a tap.
 */
public class LocalAppInfo {
    public String pkgName;
    public int iconResId;
    public int tintColor;
    public int background;
    public String appName;
    public String eventReport;

    public LocalAppInfo(String pkgName, int iconResId, int tintColor, int background, String appName, String eventReport) {
        this.pkgName = pkgName;
        this.iconResId = iconResId;
        this.tintColor = tintColor;
        this.background = background;
        this.appName = appName;
        this.eventReport = eventReport;
    }
}
