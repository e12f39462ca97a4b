/*
 * A mutable start and end pair of ints, both 0 by default, with no ordering check between them.
 */
package app.model.bounds

class IntBounds {

    var start: Int = 0
    var end: Int = 0
}
