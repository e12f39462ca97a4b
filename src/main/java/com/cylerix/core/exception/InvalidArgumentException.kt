/*
 * Exception that carries an optional message, or none at all.
 */
package com.cylerix.core.exception

class InvalidArgumentException : Exception {
    constructor(message: String?) : super(message)

    constructor()
}
