/*
 * Background job that hides a font and, only for fontType 1, also deletes its file.
 */
package editor.impl

import android.text.TextUtils
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import java.util.concurrent.Callable

class FontDeleteTask(private val fontType: Int, private val filePath: String?, private val fontId: Long): Callable<Any> {
    override fun call(): Any? {
        if (!TextUtils.isEmpty(filePath) && fontType == 1) {
            FileUtil.deletePath(filePath)
        }
        // Runs for every fontType, so the record is hidden even when no file is removed.
        CoreService.getInstance().textModule.updateFontShow(fontId, 0)
        return null
    }
}
