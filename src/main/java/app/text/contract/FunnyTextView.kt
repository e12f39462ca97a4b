/*
 * Declares the funny-text contract, whose nested listener type is empty.
 */
package app.text.contract

import app.ui.lifecycle.LifecycleListener

/**
 * MVP 接口：趣味文字
 */
interface FunnyTextView : LifecycleListener {
    
    interface Listener
}
