/*
 * Declares three parameterless callbacks, onDismiss, onAdd and onClose, for implementers.
 */
package app.editor.host

interface ActionListener {
    fun onDismiss();
    fun onAdd();
    fun onClose();
}
