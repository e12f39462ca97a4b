/*
 * Adds a boolean isRunning query to ItemListener's item callbacks.
 */
package app.editor.host;

public interface RunnableListener<T> extends ItemListener<T> {

    boolean isRunning();
}
