/*
 * Controller that hosts one DogeMenuFragment in the R.id.viewFunction container. showMenu creates
 * and commits the fragment at most once. Each panel method calls showMenu first, so the fragment
 * exists before a menu call reaches it. Clicks passed to attachView reach the fragment only after
 * that.
 */
package app.doge.menu

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentManager
import com.cylerix.R
import com.cylerix.edit.doge.fragment.DogeMenuFragment
import app.doge.callback.DogeActionListener
import app.doge.callback.DogeCallback

class DogeMenuController(context: Context, val rootView: View, val fragmentManager: FragmentManager, private val listener: DogeActionListener) {
    /**
     * A no-op callback, so any action the fragment reports through it has no effect here.
     */
    private val callback: DogeCallback = EmptyDogeCallback()
    private var menuFragment: DogeMenuFragment? = null

    fun attachView(view: View) {
        // Before showMenu has run, clicks are dropped rather than queued.
        if (menuFragment == null) {
            return
        }
        menuFragment!!.onMenuItemClick(view)
    }

    fun showMenu() {
        // This null check stops repeat calls from stacking new fragments; once set, the field is
        // never cleared in this class.
        if (menuFragment != null) {
            return
        }
        menuFragment = DogeMenuFragment()
        menuFragment!!.setListener(callback)
        // Allowing state loss lets this run after state is saved, though the transaction may then
        // be lost. Committed now, so the panel methods below find the fragment's views.
        fragmentManager.beginTransaction().replace(R.id.viewFunction, menuFragment!!).commitNowAllowingStateLoss()
    }

    fun showFilterPanel() {
        showMenu()
        menuFragment?.showEffectMenu()
    }

    fun showEffectPanel() {
        showMenu()
        menuFragment?.showFilterMenu()
    }

    fun showAdjustPanel() {
        showMenu()
        menuFragment?.showEditMenu()
    }

    fun showStickerPanel() {
        showMenu()
        menuFragment?.showWordMenu()
    }

    class EmptyDogeCallback : DogeCallback {
        override fun onAction() {
        }

    }
}
