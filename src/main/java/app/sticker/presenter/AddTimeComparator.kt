/*
 * Orders ISortApi entries by addTime, with arguments swapped to invert SafeParser.compareLong's
 * order.
 */
package app.sticker.presenter

import com.cylerix.model.ISortApi
import app.share.SafeParser
import java.util.Comparator

object AddTimeComparator : Comparator<ISortApi> {
    override fun compare(t: ISortApi, t2: ISortApi) =
        SafeParser.compareLong(t2.addTime, t.addTime)
}
