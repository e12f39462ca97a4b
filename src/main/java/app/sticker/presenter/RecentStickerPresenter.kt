/*
 * Loads recent stickers from the local sticker store and turns each stored row into a StickerMode
 * for display. loadRecentStickers reads the active rows for sort "10002" and convertStickers
 * filters them. toStickerMode then picks a StickerManager builder from each row's subSortId. The
 * work is synchronous and runs on the caller's thread.
 */
package app.sticker.presenter

import android.text.TextUtils
import app.sticker.StickerManager
import app.sticker.view.RecentStickerView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.dao.model.StickerDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.StickerMode

class RecentStickerPresenter constructor(view: RecentStickerView.RecentStickerUi) : DisposableLifecycleDelegate(), RecentStickerView {

    override fun loadRecentStickers(): ArrayList<StickerMode> {
        val list = CoreService.getInstance().stickerModule.getActiveBySortId("10002")
        val modes = ArrayList<StickerMode>()
        convertStickers(list, modes)
        return modes
    }

    /**
     * Rows with an empty url are skipped, as are rows whose builder returns null, so the result
     * can be shorter than the input while keeping its order.
     */
    fun convertStickers(localStickers: List<StickerDBInfo>, modes: ArrayList<StickerMode>) {
        var mode: StickerMode?
        for (info in localStickers) {
            if (!TextUtils.isEmpty(info.url)) {
                mode = toStickerMode(info)
                mode?.let {
                    modes.add(it)
                }
            }
        }
    }

    // picks the builder by the sort the sticker originally came from
    fun toStickerMode(ksTgInfo: StickerDBInfo): StickerMode? {
        var ksMode: StickerMode? = null
        when (ksTgInfo.subSortId) {
            "10000" -> {
                ksMode = StickerManager.getInstance().buildGifSticker(ksTgInfo)
            }
            "10001" -> {
                ksMode = StickerManager.getInstance().buildLocalSticker(ksTgInfo)
            }
            else -> {
                // The row's sortId is overwritten with its subSortId before building, so the
                // StickerDBInfo passed in is changed for the caller too.
                ksTgInfo.sortId = ksTgInfo.subSortId
                ksMode = StickerManager.getInstance().buildSticker(ksTgInfo)
            }
        }
        return ksMode
    }
}
