/*
 * Manages the user's own stickers under sort "10001": listing the active ones, soft-deleting one
 * and adding one from an image file. Each operation calls the sticker module synchronously.
 * StickerManager.buildLocalSticker turns the stored rows into StickerMode objects.
 */
package app.sticker.presenter

import android.text.TextUtils
import app.media.PathUtils
import app.permission.ImageSaver
import app.sticker.StickerManager
import app.sticker.view.SelfStickerView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.dao.model.StickerDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.StickerMode

class SelfStickerPresenter constructor(view: SelfStickerView.SelfStickerUi) : DisposableLifecycleDelegate(), SelfStickerView {

    override fun removeSticker(styleInfo: StickerMode) {
        // A sticker whose serviceID is empty or "0" is left alone. Otherwise the row matching its
        // url is marked isDel = 1 instead of being removed, and nothing happens if no row matches.
        if (!TextUtils.isEmpty(styleInfo.serviceID) && styleInfo.serviceID != "0") {
            // "10001" is the sort id of the user's own stickers
            val info = CoreService.getInstance().stickerModule.findBySortIdAndUrl("10001", styleInfo.url)
            if (info != null) {
                info.isDel = 1
                CoreService.getInstance().stickerModule.updateSticker(info.sortId, info)
            }
        }
    }

    override fun getSelfStickers(): ArrayList<StickerMode> {
        val list = CoreService.getInstance().stickerModule.getActiveBySortId("10001")
        val modes = ArrayList<StickerMode>()
        // blank first entry
        modes.add(0, StickerMode())
        // The converted stickers follow the blank entry, so index 0 never holds a stored sticker.
        convertStickers(list, modes)
        return modes
    }

    /**
     * Rows with an empty url or a null build result are skipped, and the rest keep their order.
     */
    fun convertStickers(localStickers: List<StickerDBInfo>, modes: ArrayList<StickerMode>) {
        var mode: StickerMode?
        for (info in localStickers) {
            if (!TextUtils.isEmpty(info.url)) {
                mode = StickerManager.getInstance().buildLocalSticker(info)
                mode?.let {
                    modes.add(it)
                }
            }
        }
    }

    override fun addSticker(filePath: String): StickerMode {
        // The bitmap is decoded with 250 by 250 bounds and written as a png named after the hash
        // of filePath, so adding the same path again overwrites the same file.
        val bit = ImageSaver.decodeBitmap(filePath, 250, 250)
        val time = System.currentTimeMillis()
        //图片保存本地
        val stickerPath = "${PathUtils.getStickerDir()}/${filePath.hashCode()}.png"
        ImageSaver.saveBitmap(bit, stickerPath)

        // The lookup uses the original filePath, which is stored as url. A match, even a
        // soft-deleted one, is revived with isDel 0 and a new updateTime and keeps its other
        // fields. Otherwise a new row is filled in.
        var info = CoreService.getInstance().stickerModule.findBySortIdAndUrl("10001", filePath)
        if (info != null) {
            info.updateTime = time
            info.isDel = 0
        } else {
            info = StickerDBInfo()
            info.url = filePath
            info.name = stickerPath
            info.icon = stickerPath
            info.localPath = stickerPath
            info.sortId = "10001"
            info.updateTime = time
            info.isDownLoaded = true
            info.isDel = 0
        }
        // The row is saved in both cases before building, so the returned sticker matches what was
        // stored.
        CoreService.getInstance().stickerModule.saveSticker(info)
        return StickerManager.getInstance().buildLocalSticker(info)
    }
}
