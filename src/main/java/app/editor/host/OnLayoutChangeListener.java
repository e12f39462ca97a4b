/*
 * Keyboard callbacks: KeyboardLayoutListener calls onShow once per shift and calls onHide on every
 * keyboard-less layout pass.
 */
package app.editor.host;

/**
 * 键盘出现回调
 */
public interface OnLayoutChangeListener {

    void onShow();

    void onHide();

}
