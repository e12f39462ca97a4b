/*
 * A process-wide singleton holding one nullable path, which stays null until something assigns it.
 */
package app.media

object StoragePathHolder {
    var path: String? = null
}
