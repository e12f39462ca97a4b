/*
 * Animation resource ids ActivityLauncher applies to activity transitions.
 */
package app.ui2;

import com.cylerix.android.videoeditor.R;

public final class TransitionRes {
    public static final int enterAnim = R.anim.right_slide_in;
    public static final int exitAnim = R.anim.place_holder;
}
