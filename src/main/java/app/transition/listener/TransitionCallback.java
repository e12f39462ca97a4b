package app.transition.listener;

/**
 * A screen that takes part in the scene transition between the template list and the template
 * details (TransitionHelper).
 */
public interface TransitionCallback {
}
