/*
 * Orders sticker categories by addTime, passing o2 before o1 to SafeParser.compareLong.
 */
package app.tools.config

import app.share.SafeParser
import com.cylerix.model.ISortApi

internal object StickerAddTimeComparator : Comparator<ISortApi> {
    override fun compare(o1: ISortApi, o2: ISortApi): Int {
        return SafeParser.compareLong(o2.addTime, o1.addTime)
    }
}
