/*
 * Single-method callback; DogeMenuController hands a no-op implementation of it to its menu
 * fragment.
 */
package app.doge.callback

interface DogeCallback {
    fun onAction()
}
