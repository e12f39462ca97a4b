package com.cylerix.videoeditor.ui.widget;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Offset listener of an app bar; State names where the bar stands (fully open, fully closed or
 * in between).
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
