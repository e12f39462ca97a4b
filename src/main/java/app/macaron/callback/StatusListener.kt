/*
 * A callback that takes an integer status level, plus reset and release hooks.
 */
package app.macaron.callback

interface StatusListener {
    fun setLevel(status: Int)
    fun reset()
    fun release()
}
