/*
 * Delivers edited text together with two positions and a direction as ints.
 */
package app.editor.host;

/**
 * 文本编辑 回调
 */
public interface OnTextResult {
    void onResult(String text, int pos, int endPos, int direction);
}
