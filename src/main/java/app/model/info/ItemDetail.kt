/*
 * Mutable item details: text fields start null, numeric fields start zero.
 */
package app.model.info

class ItemDetail {
    var title: String? = null
    var subtitle: String? = null
    var durationMs: Long? = 0
    var width: Int? = 0
    var height: Int? = 0
}
