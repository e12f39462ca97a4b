/*
 * Holds a TransitionObject together with a float duration and an int type, all set in the
 * constructor; the fields are also public and can be written directly.
 */
package app.transition.model;

import com.cylerix.core.models.shader.TransitionObject;

public class TransitionItem {
    public TransitionObject transition;
    public float duration;
    public int type;

    public TransitionItem(TransitionObject transition, float duration, int type) {
        this.transition = transition;
        this.duration = duration;
        this.type = type;
    }

    public float getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public TransitionObject getTransition() {
        return transition;
    }
}
