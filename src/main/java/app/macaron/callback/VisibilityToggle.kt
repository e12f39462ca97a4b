package app.macaron.callback

/**
 * Visibility and selection are set independently; only visibility can be read back.
 */
interface VisibilityToggle {
    fun setVisible(visible: Boolean)
    fun isVisible(): Boolean
    fun setSelected(selected: Boolean)
}
