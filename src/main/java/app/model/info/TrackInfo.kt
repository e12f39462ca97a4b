/*
 * Mutable track metadata: text fields start null, sortOrder starts zero.
 */
package app.model.info

class TrackInfo {
    var fileName: String? = null
    var artist: String? = null
    var album: String? = null
    var sortOrder: Int? = 0
}
