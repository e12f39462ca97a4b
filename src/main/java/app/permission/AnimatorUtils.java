/*
 * Starts one-shot ObjectAnimator animations of a view's alpha, translationX or translationY
 * through the varargs values. Each animator is stored as a view tag under IdRes2.animator_tag, so
 * other code can reach the latest one started on that view. A newer animation replaces the tag
 * without cancelling the older animator. Interpolators are applied only from API 22, where
 * BaseInterpolator exists; below that the animator keeps its default.
 */
package app.permission;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.view.View;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;

import app.ui.IdRes2;

public class AnimatorUtils {
   /**
    * With one value, alpha animates from its current value to that value; with two, from the first
    * to the second.
    */
   public static void fadeIn(View view, long duration, Animator.AnimatorListener listener, float... values) {
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("alpha", values)});
      animator.setDuration(duration);
      if(listener != null) {
         animator.addListener(listener);
      }

      setAnimatorTag(view, animator);
      animator.start();
   }

   public static void setAnimatorTag(View view, ObjectAnimator animator) {
      // A null view only skips the tagging.
      if(view != null) {
         view.setTag(IdRes2.animator_tag, animator);
      }

   }

   public static void translateX(View view, long duration, Animator.AnimatorListener listener, BaseInterpolator interpolator, float... values) {
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("translationX", values)});
      animator.setDuration(duration);
      if(Build.VERSION.SDK_INT >= 22) {
         animator.setInterpolator(interpolator);
      }

      if(listener != null) {
         animator.addListener(listener);
      }

      setAnimatorTag(view, animator);
      animator.start();
   }

   public static void translateXSimple(View view, long duration, float... values) {
      if(Build.VERSION.SDK_INT >= 22) {
         // LinearInterpolator is created only on API 22 and above, because it is passed as a
         // BaseInterpolator. Older levels pass null, which translateX ignores there.
         translateX(view, duration, (Animator.AnimatorListener)null, new LinearInterpolator(), values);
      } else {
         translateX(view, duration, (Animator.AnimatorListener)null, (BaseInterpolator)null, values);
      }

   }

   public static void translateY(View view, long duration, Animator.AnimatorListener listener, BaseInterpolator interpolator, float... values) {
      ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("translationY", values)});
      if(Build.VERSION.SDK_INT >= 22) {
         animator.setInterpolator(interpolator);
      }

      animator.setDuration(duration);
      if(listener != null) {
         animator.addListener(listener);
      }

      setAnimatorTag(view, animator);
      animator.start();
   }

   public static void translateYSimple(View view, long duration, BaseInterpolator interpolator, float... values) {
      // Same as translateY with no listener; the caller still chooses the interpolator.
      translateY(view, duration, (Animator.AnimatorListener)null, interpolator, values);
   }
}
