/*
 * Orders background category entities by addTime, passing o2 before o1 to SafeParser.compareLong
 * so the comparison runs in reverse.
 */
package app.tools.config

import app.share.SafeParser
import com.cylerix.core.api.entities.BackgroundEntitises

internal object MaterialAddTimeComparator : Comparator<BackgroundEntitises.Entities> {
    override fun compare(o1: BackgroundEntitises.Entities, o2: BackgroundEntitises.Entities): Int {
        return SafeParser.compareLong(o2.addTime, o1.addTime)
    }
}
