/*
 * Callbacks for the down, move and up phases of a touch.
 */
package com.pelvovik.ui.widgets;

public interface IViewTouchListener {
    void onActionDown();
    void onActionMove();
    void onActionUp();
}
