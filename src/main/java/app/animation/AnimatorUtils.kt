/*
 * Extension helpers for Android animation and paint. addAnimatorListener turns a full
 * Animator.AnimatorListener into one lambda that runs only when the animation ends, and
 * addEndListener is a second name for it. applyPaint forwards its width to applyPaintWidth, whose
 * body is empty.
 */
package app.animation

import android.animation.Animator
import android.graphics.Paint

fun Animator.addAnimatorListener(action: (animation: Animator) -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        // Android also calls onAnimationEnd after onAnimationCancel, so a cancelled animation
        // still reaches action.
        override fun onAnimationEnd(animation: Animator?) {
            action(animation!!)
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    })
}

fun Animator.addEndListener(action: (animation: Animator) -> Unit) {
    addAnimatorListener(action)
}

fun Paint.applyPaintWidth(width: Float) {

}

fun Paint.applyPaint(width: Float) {
    applyPaintWidth(width)
}
