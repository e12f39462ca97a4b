/*
 * Compares background entities by addTime through SafeParser.compareLong, passing o2 before o1,
 * which reverses that helper's order.
 */
package l.d.j.f.a.background.store

import app.share.SafeParser
import com.cylerix.core.api.entities.BackgroundEntitises

object BackgroundAddTimeComparator : Comparator<BackgroundEntitises.Entities> {
    override fun compare(
        o1: BackgroundEntitises.Entities,
        o2: BackgroundEntitises.Entities
    ): Int {
        return SafeParser.compareLong(o2.addTime, o1.addTime)
    }
}
