package app.transition.listener;

/**
 * The list side of the transition: it opens the details screen and takes the transition back.
 */
public interface TransitionTarget extends TransitionCallback {
}
