package app.view.gesture

import android.view.View

/**
 * Same onItemTouch contract as TouchObserver; only the name of the enable check differs.
 */
interface TouchHandler {
    /**
     * 是否开启了触摸
     */
    fun isTouchEnabled(): Boolean

    /**
     * 触摸事件
     *
     * @param position adapter position
     * @param view 改变position控件
     * @return true - 处理了事件， false - 跳过，不处理
     */
    fun onItemTouch(position: Int, view: View?): Boolean

    /**
     * A page of the host was pulled to refresh; hosts have nothing to reload unless they override it.
     */
    fun refresh() {}
}
