/*
 * Scales a view hierarchy in place so that sizes keep their proportion to a 360dp baseline of the
 * shorter screen side. The factor lives in shared object state, which adjustViewTree fills lazily
 * through initScale on first use. adjustViewTree scales a root and hands its children to
 * adjustView, which recurses into nested groups but stops at RecyclerView. applyScale tags each
 * view it changes, so a view reached twice is scaled only once.
 */
package app.ui.autosize

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.log.DisplayUtil
import com.cylerix.android.videoeditor.R

/**
 * Scales views (size, padding, margins, text size and compound drawables) relative to a 360dp
 * baseline of the shorter screen side.
 */

internal object ScreenAdapter {

    fun getScale(): Float {
        return scaleFactor
    }

    /**
     * Shared by every caller and left at 1.0 until initScale runs, so scaling before that leaves
     * sizes unchanged.
     */
    private var scaleFactor = 1.0f
    /**
     * The shorter screen side divided by density. A value of 0 means initScale has not run
     * yet.
     */
    var baseWidthDp = 0.0f
    /**
     * Converts the value through DisplayUtil.dpToPx first and then applies the factor.
     */
    fun scaleDimension(value: Float): Float {
        return scaleFactor * DisplayUtil.dpToPx(value)
    }

    /**
     * Suited to values already in pixels, such as TextView.textSize.
     */
    fun scaleSize(size: Float): Float {
        return size * scaleFactor
    }

    fun adjustViewTree(viewRoot: View) {
        // A zero baseline means the factor was never computed, so the first call computes it from
        // this view's context.
        if (baseWidthDp == 0.0f) {
            initScale(viewRoot.context)
        }
        applyScale(viewRoot, scaleFactor)
        // The root is scaled above; each child goes through adjustView, which handles nested
        // groups.
        if (viewRoot is ViewGroup) {
            for (i in 0 until viewRoot.childCount) {
                adjustView(viewRoot.getChildAt(i), scaleFactor)
            }
        }
    }

    fun getSystemBarHeight(activity: Activity): Int {
        // getIdentifier returns 0 when the platform has no such dimension, and the checks below
        // rely on that.
        val systemBarId = activity.resources.getIdentifier("system_bar_height", "dimen", "android")
        val statusBarId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        var size = 0
        // A system bar height, where present, is used instead of the status bar. The status bar
        // counts only outside fullscreen, so the result is 0 when neither applies.
        if (systemBarId != 0) {
            size += activity.resources.getDimensionPixelSize(systemBarId)
        } else {
            if (statusBarId != 0 && !isFullscreen(activity)) {
                size += activity.resources.getDimensionPixelSize(statusBarId)
            }
        }
        return size
    }

    fun initScale(context: Context) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        if (context is Activity) {
            getSystemBarHeight(context)
        }
        windowManager.defaultDisplay.getMetrics(metrics)
        val w = metrics.widthPixels
        val h = metrics.heightPixels

        // Taking the shorter side keeps the factor the same in portrait and landscape.
        baseWidthDp =
            if (w > h) {
                //landscape orientation
                h.toFloat()
            } else w.toFloat()
        // density excludes the user's font scale, so that setting does not change the factor.
        baseWidthDp /= metrics.density
        // For example, 1080px at density 3.0 gives 360 and a factor of 1.0, while 1440px
        // gives 480 and a factor of 1.33.
        scaleFactor = baseWidthDp / 360.0f
    }

    private fun adjustView(view: View, scaleFactor: Float) {
        applyScale(view, scaleFactor)
        // Children of a RecyclerView are skipped. A nested group goes back through adjustViewTree,
        // which applies the scale to it again, so the tag check in applyScale is what prevents
        // double scaling.
        if (view is ViewGroup && view !is RecyclerView) {
            adjustViewTree(view)
        }
    }

    private fun isFullscreen(activity: Activity): Boolean {
        // True only when the FLAG_FULLSCREEN bit is set in the window flags.
        return activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == WindowManager.LayoutParams.FLAG_FULLSCREEN
    }

    private fun scaleRect(rect: Rect, scaleFactor: Float): Rect {
        // toInt truncates toward zero, so an edge at 10 with a factor of 1.33 becomes 13.
        val top = (rect.top * scaleFactor).toInt()
        val bottom = (rect.bottom * scaleFactor).toInt()
        val left = (rect.left * scaleFactor).toInt()
        val right = (rect.right * scaleFactor).toInt()
        return Rect(left, top, right, bottom)
    }

    fun scaleCompoundDrawables(textView: TextView, scaleFactor: Float) {
        // The array has four slots, in the order left, top, right and bottom, with null for empty
        // slots.
        val drawables = textView.compoundDrawables
        for (drawable in drawables) {
            if (drawable != null) {
                // Bounds are scaled from their current values, so a second call on the same view
                // compounds the scale.
                drawable.bounds = scaleRect(drawable.bounds, scaleFactor)
            }
        }
        // setCompoundDrawables uses the bounds already set on each drawable, so passing the array
        // back makes the view use the scaled bounds.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    private fun applyScale(view: View, scaleFactor: Float) {
        val isViewScaled = view.getTag(R.id.auto_adjust_screen_is_view_scaled)
        // A tagged view was scaled before, and returning here keeps repeated passes from
        // compounding the factor.
        if (isViewScaled != null && isViewScaled as Boolean) {
            return
        }
        val layoutParams = view.layoutParams
        view.setPadding(
            (view.paddingLeft * scaleFactor).toInt(),
            (view.paddingTop * scaleFactor).toInt(),
            (view.paddingRight * scaleFactor).toInt(),
            (view.paddingBottom * scaleFactor).toInt()
        )
        // Only positive sizes are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 pass
        // through unchanged. At a factor of 1.5, a width of 100 becomes 150.
        layoutParams.width =
            if (layoutParams.width > 0) (layoutParams.width * scaleFactor).toInt() else layoutParams.width
        layoutParams.height =
            if (layoutParams.height > 0) (layoutParams.height * scaleFactor).toInt() else layoutParams.height
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.leftMargin = (layoutParams.leftMargin * scaleFactor).toInt()
            layoutParams.rightMargin = (layoutParams.rightMargin * scaleFactor).toInt()
            layoutParams.topMargin = (layoutParams.topMargin * scaleFactor).toInt()
            layoutParams.bottomMargin = (layoutParams.bottomMargin * scaleFactor).toInt()
        }
        // Assigning the params back makes the view request a new layout with the changed values.
        view.layoutParams = layoutParams
        if (view is TextView) {
            // textSize is already in pixels, so it is set back in PX units to avoid a second
            // conversion.
            view.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                scaleSize(view.textSize)
            )
            view.maxWidth = scaleSize(view.maxWidth.toFloat()).toInt()

            //scale compound drawables
            scaleCompoundDrawables(view, ScreenAdapter.scaleFactor)
        }
        // The view is marked only after all changes are applied.
        view.setTag(R.id.auto_adjust_screen_is_view_scaled, true)
    }

}
