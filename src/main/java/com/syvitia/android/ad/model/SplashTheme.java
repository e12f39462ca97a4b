package com.syvitia.android.ad.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * How the app's splash looks around a self-served splash ad: backgrounds, the app icon (or a
 * custom view in its place), the app name, the loading text and the ad's content text. A colour
 * of 0 keeps the layout's own.
 */
public class SplashTheme {
    public Drawable background;
    public Drawable appLayoutBackground;
    public View customIconView;
    public Drawable icon;
    public String title;
    public int titleColor;
    public String loading;
    public int loadingColor;
    public String content;
    public int contentColor;
}
