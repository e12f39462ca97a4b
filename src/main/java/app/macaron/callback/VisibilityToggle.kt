/*
 * setVisible forwards to onExitSelectMode, isBenefitVisible defaults to isBenefitEnabled, and the
 * two page hooks default to doing nothing.
 */
package app.macaron.callback

interface VisibilityToggle {
    fun setVisible(visible: Boolean) = onExitSelectMode(visible)
    fun isVisible(): Boolean
    fun setSelected(selected: Boolean)
    fun onExitSelectMode(exit: Boolean)
    fun onPageRefresh() {}
    fun onReturnToPage(changed: Boolean) {}
    fun isBenefitEnabled(): Boolean
    fun isBenefitVisible(): Boolean = isBenefitEnabled()
    fun refreshWorksLayout()
}
