/*
 * Orders MusicScanInfo rows by name, ignoring case through default-locale upper-casing; any other
 * argument type throws ClassCastException.
 */
package com.pelvovik.music

import com.pelvovik.model.MusicScanInfo

import java.util.Comparator
import java.util.Locale

class MusicScanNameComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as MusicScanInfo).name.uppercase(Locale.getDefault()), (o2 as MusicScanInfo).name.uppercase(Locale.getDefault()))
    }
}
