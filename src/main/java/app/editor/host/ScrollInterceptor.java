/*
 * Touch and scroll hooks: down and up events, an intercept query, computeScroll with an x offset,
 * and scroll changes.
 */
package app.editor.host;

public interface ScrollInterceptor {

    void onActionDown();

    void onActionUp();

    boolean isIntercept();

    void computeScroll(int scrollX);

    void onScrollChanged(int l, boolean isMoved, boolean isTouched);
}
