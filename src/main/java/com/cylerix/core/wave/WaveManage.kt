/*
 * Declares the WaveManage class, which has no members or behavior.
 */
package com.cylerix.core.wave

class WaveManage {
}
