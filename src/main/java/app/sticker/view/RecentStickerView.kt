/*
 * Declares the synchronous recent-sticker load and an empty UI interface.
 */
package app.sticker.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.StickerMode

interface RecentStickerView : LifecycleListener {

    fun loadRecentStickers(): ArrayList<StickerMode>

    interface RecentStickerUi {
    }
}
