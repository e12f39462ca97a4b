/*
 * Mutable resource record: text fields start null, status starts zero.
 */
package app.model.info

class ResourceInfo {
    var name: String? = null
    var path: String? = null
    var url: String? = null
    var status: Int? = 0
}
