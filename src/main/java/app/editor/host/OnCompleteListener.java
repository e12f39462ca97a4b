/*
 * Single callback with no arguments or result, fired through onComplete.
 */
package app.editor.host;

public interface OnCompleteListener {
    void onComplete();
}
