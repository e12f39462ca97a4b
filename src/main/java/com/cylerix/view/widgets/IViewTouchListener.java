/*
 * Callbacks for the down, move and up phases of a touch gesture.
 */
package com.cylerix.view.widgets;

public interface IViewTouchListener {

    public void onActionDown();

    public void onActionMove();

    public void onActionUp();
}
