/*
 * Shares one stateless instance that makes a view clickable without any reaction to taps.
 */
package com.pelvovik.media;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View view) {
    }
}
