/*
 * Registers fonts from the given paths, then for each returned font copies its file from the URL
 * into the font directory, marks it downloaded with that local path and stores it.
 */
package editor.impl

import app.editor.log.FileUtils2
import app.media.PathUtils
import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import java.io.File
import java.util.concurrent.Callable

class FontImportTask(private val fontPaths: ArrayList<String>): Callable<Any> {
    override fun call(): Any {
        val fontList: List<TextFontNewDBInfo> = CoreService.getInstance().textModule.addFontsFromPaths(fontPaths)
        if (fontList.isEmpty().not()) {
            for (info in fontList) {
                val url = info.url
                // Named by the URL's hash code plus its extension, so re-importing one URL reuses
                // one destination.
                val localPath = "${PathUtils.getFontDirPath()}${File.separator}${url.hashCode()}${FileUtil.getFileExtension(url)}"
                FileUtils2.copyPath(url, localPath)
                info.localPath = localPath
                info.isDownLoaded = true
                CoreService.getInstance().textModule.insertFont(info)
            }
        }
        return false
    }
}
