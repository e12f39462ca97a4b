/*
 * Declares listing, removing and adding the user's own stickers, all synchronous, plus an empty UI
 * interface.
 */
package app.sticker.view

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.StickerMode

interface SelfStickerView : LifecycleListener {

    fun getSelfStickers(): ArrayList<StickerMode>

    fun removeSticker(styleInfo: StickerMode)

    fun addSticker(filePath: String): StickerMode

    interface SelfStickerUi {
    }
}
