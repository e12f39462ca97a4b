/*
 * Builds the font-management list from stored fonts and passes it to the view, and hands order
 * saves and deletions to background tasks. The list starts with a fixed "more" entry, then an
 * import entry on SDK Q or lower, then one entry per stored font. Saving and deleting return at
 * once; their tasks' results are not observed.
 */
package editor.impl

import android.os.Build
import android.text.TextUtils
import app.ui.lifecycle.DisposableLifecycleDelegate
import editor.contract.TextManageContract
import com.cylerix.R
import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.model.TextManageInfo
import com.cylerix.model.TtfInfo
import bolts.Task

class TextManagePresenter(val view: TextManageContract.TextManageView): DisposableLifecycleDelegate(),
    TextManageContract {

    override fun loadFontList() {
        val fonts: List<TextFontNewDBInfo> = CoreService.getInstance().textModule.listFontsBySort("0", 1)
        val fontList: ArrayList<TextManageInfo?> = ArrayList()
        val textMoreInfo = TextManageInfo(fallbackContext.resources.getString(R.string.home_txt_more), R.drawable.svg_mall_1_20dp)
        val importInfo = TextManageInfo(fallbackContext.resources.getString(R.string.index_txt_import), R.drawable.svg_import_1_20dp)
        fontList.add(textMoreInfo)
        // The import entry is offered only up to Android 10 (Q).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            fontList.add(importInfo)
        }
        for (font in fonts) {
            // Font rows get an empty title and carry their data in ttfInfo, which FontSaveTask
            // uses to tell them apart from the fixed entries.
            val textManageInfo = TextManageInfo("")
            val ttful = TtfInfo()
            ttful.pid = font.id
            ttful.code = font.name
            ttful.url = font.url
            ttful.icon = font.icon
            // id and index are hashes of name and URL, built the same way TtfPresenter builds
            // fetched fonts.
            ttful.id = ttful.code
                .hashCode()
            ttful.index = ttful.url.hashCode()
            ttful.payStatus = font.payStatus
            ttful.fid = font.fontId
            // Only a non-empty localPath marks the font as downloaded; otherwise isdownloaded
            // keeps the TtfInfo default.
            if (!TextUtils.isEmpty(font.localPath)) {
                ttful.local_path = font.localPath
                ttful.isdownloaded = true
            }
            ttful.fontLan = font.fontLan
            ttful.orderIndex = font.orderIndex
            ttful.fontSource = font.fontSource
            ttful.fontShow = font.fontShow
            ttful.fontBackGroundColor = font.fontBackGroundColor
            textManageInfo.ttfInfo = ttful
            fontList.add(textManageInfo)
        }
        view.showFontList(fontList)
    }

    override fun saveFontOrder(textManageInfos: List<TextManageInfo>) {
        Task.callInBackground(FontSaveTask(textManageInfos))
    }

    override fun deleteFont(position: Int, fontId: Long, filePath: String, fontType: Int) {
        Task.callInBackground(FontDeleteTask(fontType, filePath, fontId))
    }
}
