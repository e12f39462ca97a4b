/*
 * Throttled click listener that carries an index, which is -1 until setIndex is called.
 */
package app.editor.host;

public abstract class IndexedClickListener extends ThrottledClickListener {
    public int index = -1;

    public void setIndex(int index) {
        this.index = index;
    }
}
