/*
 * Single no-argument run method with no result and no checked exceptions.
 */
package app.editor.host;

public interface Task2 {

    void run();

}
