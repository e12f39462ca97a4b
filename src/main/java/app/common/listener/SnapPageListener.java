package app.common.listener;

/**
 * Told by a paging layout manager which page settled and which page left the screen.
 */
public interface SnapPageListener {

    void onPageSelected(int position, boolean isLastPage);

    /**
     * isNext is true when the page left while scrolling up.
     */
    void onPageRelease(boolean isNext, int position);
}
