/*
 * Starts activities from an Activity, Context or Fragment and, when transitionEnabled is set,
 * applies the TransitionRes enter and exit animations right after the start.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ActivityLauncher {
    /**
     * False by default, so no custom animation is applied until it is set.
     */
    public static boolean transitionEnabled;

    public static int getEnterAnim() {
        return TransitionRes.enterAnim;
    }

    public static int getExitAnim() {
        return TransitionRes.exitAnim;
    }

    public static void startActivityWithTransition(Activity activity, Intent intent, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
        // overridePendingTransition must follow the start call directly to apply to that
        // transition.
        if (transitionEnabled) {
            activity.overridePendingTransition(getEnterAnim(), getExitAnim());
        }
    }

    public static void startContextActivity(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            if (transitionEnabled) {
                activity.overridePendingTransition(getEnterAnim(), getExitAnim());
            }
        } else {
            // A non-Activity context cannot receive results, so the request code is dropped; the
            // intent then needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent);
        }
    }

    public static void startFragmentActivity(Fragment fragment, Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
        if (transitionEnabled) {
            fragment.getActivity().overridePendingTransition(getEnterAnim(), getExitAnim());
        }
    }
}
