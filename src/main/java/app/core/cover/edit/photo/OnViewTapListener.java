package app.core.cover.edit.photo;

import android.view.View;

/**
 * A single tap on a zoomable picture, at view coordinates x and y.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
