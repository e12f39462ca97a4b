/*
 * Single query reporting whether an object is in the selected state.
 */
package app.editor.host;

/**
 * 可选择的
 */
public interface Selectable {
    boolean isSelected();
}
