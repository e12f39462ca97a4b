package app.transition;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import app.transition.listener.TransitionCallback;

/**
 * The scene transition between the template list and the template details: the list starts the
 * details with scene-transition options, the details postpone their enter transition until the
 * pager is set up, and the list's re-enter waits for its next frame, after the list has taken
 * over the returned data.
 */
public final class TransitionHelper {

    public static Bundle makeOptions(Activity activity, TransitionCallback callback) {
        return ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
    }

    public static void setup(Activity activity, TransitionCallback callback, boolean postpone) {
        if (postpone) {
            activity.postponeEnterTransition();
        }
    }

    public static void startTransition(Activity activity) {
        activity.startPostponedEnterTransition();
    }

    public static void handleReenter(Activity activity, int resultCode, Intent data, TransitionCallback callback, boolean changed) {
        activity.postponeEnterTransition();
        activity.getWindow().getDecorView().post(activity::startPostponedEnterTransition);
    }
}
