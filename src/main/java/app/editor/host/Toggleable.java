/*
 * Single query reporting whether an object is enabled.
 */
package app.editor.host;

public interface Toggleable {
    boolean isEnabled();
}
