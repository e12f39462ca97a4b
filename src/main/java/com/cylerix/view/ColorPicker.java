package com.cylerix.view;

/**
 * Colour picking: the colour views report the chosen colour and its index through IColorListener.
 */
public class ColorPicker {

    public interface IColorListener {
        void getColor(int color, int position);
    }
}
