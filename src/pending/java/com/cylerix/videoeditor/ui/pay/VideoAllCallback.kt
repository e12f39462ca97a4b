package com.cylerix.videoeditor.ui.pay

import l.s.a.m.b

/**
 * Each override forwards its url and arguments unchanged to the superclass implementation.
 */
open class VideoAllCallback : b() {
    override fun M1(url: String, vararg objects: Any?) {
        super.M1(url, *objects)
    }

    override fun e1(url: String, vararg objects: Any?) {
        super.e1(url, *objects)
    }

    override fun r0(url: String, vararg objects: Any?) {
        super.r0(url, *objects)
    }

    override fun z3(url: String, vararg objects: Any?) {
        super.z3(url, *objects)
    }
}
