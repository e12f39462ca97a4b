/*
 * Configures the support action bar once in onCreate from three resource ids supplied by
 * subclasses, where zero means none: no background, the default back icon and an empty title. The
 * home icon is always tinted with the theme color. Nothing is configured when the theme provides
 * no action bar.
 */
package com.cylerix.common.base.ui;

import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;

import app.ui.res.DrawableTints;
import app.ui.lifecycle.LifecycleListener;

/**
 * 有ActionBar，仅在这里实现ActionBar初始化
 */
public abstract class BaseActionBarActivity<T extends LifecycleListener> extends BaseActivity<T> {

    @DrawableRes
    public abstract int getBackgroundRes();

    @StringRes
    public abstract int getTitleRes();

    @DrawableRes
    public abstract int getHomeIconRes();

    public ActionBar actionBar;

    /**
     * Returning true makes BaseActivity's notch handling treat this screen as one with an action
     * bar.
     */
    @Override public boolean hasActionBar() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (getBackgroundRes() != 0) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(getBackgroundRes()));
            } else {
                actionBar.setBackgroundDrawable(null);
            }
            if(getHomeIconRes() != 0){
                actionBar.setHomeAsUpIndicator(getHomeIconRes());
                // The tinted drawable replaces the plain icon set on the line before.
                actionBar.setHomeAsUpIndicator(DrawableTints.getTintedDrawableById(this, getHomeIconRes(), getThemeColor()));
            }else{
                actionBar.setHomeAsUpIndicator(getDefaultIconRes());
                actionBar.setHomeAsUpIndicator(DrawableTints.getTintedDrawableById(this, getDefaultIconRes(), getThemeColor()));
            }
            actionBar.setHomeButtonEnabled(true);
            if (getTitleRes() != 0) {
                actionBar.setTitle(getTitleRes());
            } else {
                actionBar.setTitle("");
            }
        }
    }
}
