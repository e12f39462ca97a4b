/*
 * Contract for listing fonts, saving their display order and deleting one font; the view receives
 * a list whose entries may be null.
 */
package editor.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.TextManageInfo

interface TextManageContract : LifecycleListener {

    fun loadFontList()

    fun saveFontOrder(textManageInfos: List<TextManageInfo>)

    fun deleteFont(position: Int, fontId: Long, filePath: String, fontType: Int)

    interface TextManageView {
        fun showFontList(fontList: ArrayList<TextManageInfo?>?)
    }
}
