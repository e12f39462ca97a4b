/*
 * Mutable width and height pair, zero by default; setSize replaces both at once.
 */
package com.cylerix.core.models

class Size {
    var height: Int = 0
    var width: Int = 0

    constructor() {}

    constructor(w: Int, h: Int) {
        width = w
        height = h
    }

    fun setSize(w: Int, h: Int) {
        width = w
        height = h
    }

}
