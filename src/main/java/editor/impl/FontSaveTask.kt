/*
 * Turns an ordered list of managed font entries into database records with descending orderIndex
 * and stores them all in one insertFonts call.
 */
package editor.impl

import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.TextManageInfo
import com.cylerix.model.TtfInfo
import java.util.concurrent.Callable

class FontSaveTask(private  val textManageInfos: List<TextManageInfo>): Callable<Any> {
    override fun call(): Any? {
        var count: Int = textManageInfos.size
        // Count starts at size minus 2 and drops by one per font; entries without ttfInfo are
        // skipped and do not decrement it, e.g. [more, import, A, B, C] gives A 3, B 2, C 1.
        count -= 2
        val dBInfos: ArrayList<TextFontNewDBInfo> = ArrayList()
        for (manageInfo in textManageInfos) {
            if (manageInfo.ttfInfo == null) {
                continue
            }
            manageInfo.ttfInfo?.orderIndex = count
            dBInfos.add(toDbInfo(manageInfo.ttfInfo!!))
            count--
        }
        CoreService.getInstance().textModule.insertFonts(dBInfos)
        return null
    }

    /**
     * Copies the display fields onto a new record; pid becomes the record id, id becomes fontId,
     * and categoryId is stored as text in sortId.
     */
    fun toDbInfo(ttfInfo: TtfInfo): TextFontNewDBInfo {
        val font = TextFontNewDBInfo()
        ttfInfo.let {
            font.id = it.pid
            font.fontId = it.id
            font.isDownLoaded = it.isdownloaded
            font.icon = it.icon
            font.index = it.index.toLong()
            font.sortId = "${it.categoryId}"
            font.localPath = it.local_path
            font.name = it.code
            font.url = it.url
            font.payStatus = it.payStatus
            font.fontLan = it.fontLan
            font.fontSource = it.fontSource
            font.orderIndex = it.orderIndex
            font.fontShow = it.fontShow
            font.fontBackGroundColor = it.fontBackGroundColor
        }

        return font
    }
}
