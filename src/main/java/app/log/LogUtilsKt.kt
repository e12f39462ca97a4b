/*
 * Top-level helpers that send a string resource id or a plain message to a toast.
 */
package app.log

import app.permission.ToastUtil

fun logCode(code: Int) {
    ToastUtil.showResId(code)
}

fun logMessage(msg: String) {
    ToastUtil.showText(msg)
}
