/*
 * Abstract base that is both a Drawable and a Drawable.Callback, adding no members.
 */
package ui.drawable;

import android.graphics.drawable.Drawable;

public abstract class CallbackDrawable extends Drawable implements Drawable.Callback {

}
