/*
 * Marker interface with no members; DogeMenuController takes an instance of it in its constructor.
 */
package app.doge.callback

interface DogeActionListener
